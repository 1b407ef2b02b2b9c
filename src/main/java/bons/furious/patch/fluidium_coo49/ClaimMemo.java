package bons.furious.patch.fluidium_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/**
 * Keeps Fluidium's FTB Chunks claim answers per chunk until a claim changes.
 *
 * <p>The claim manager bumps {@link #epoch} on every claim change, and each kept answer is
 * served only while the epoch it was recorded under is still current. When FluidiumPlugin's
 * audit of the manager, or the checks here, find anything unexpected, the memo stands down for
 * the session and Fluidium asks FTB Chunks every time.
 */
public final class ClaimMemo {
    /** {@code -Dbons_and_furious.fluidiumClaimLookupMemo=false} turns the memo off. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.fluidiumClaimLookupMemo", "true"));

    /**
     * Testing mode: on a memo hit, ask FTB Chunks anyway, count disagreements with the kept
     * answer and return FTB Chunks' answer.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.fluidiumClaimLookupMemo.shadow");

    /**
     * Counted only in shadow mode: one check per memo hit, and one mismatch each time the kept
     * answer differs from FTB Chunks' answer.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Bumped by the epoch mixin on every claim change. A volatile int: one unsynchronized
     * increment per change is approximate under contention, which is fine for an invalidation
     * counter and costs nothing to read.
     */
    public static volatile int epoch;

    /** Diagnostic counters; a few occasional races in them are acceptable. */
    public static long hits;
    public static long misses;

    /** Class names the memo accepts. */
    static final String FTB_CHECKER = "me.kall.fluidium.common.integration.ftbchunks.FTBChecker";
    static final String MANAGER_IMPL = "dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Power of two, so the hash can be masked into an index. */
    private static final int SIZE = 1 << 12;

    /** The one thread the memo serves; other threads go straight to FTB Chunks. */
    private static WeakReference<Thread> owner = new WeakReference<>(null);

    /** The manager whose arrays are in place; a different instance clears them. */
    private static WeakReference<Object> manager = new WeakReference<>(null);

    /** The Fluidium checker class the memo accepts. */
    private static Class<?> checkerClass;

    /** The manager implementation the audit vetted. */
    private static Class<?> managerClass;

    /**
     * Parallel arrays, one direct-mapped slot per index. A slot answers only when its dimension
     * key is the same object, x and z match, and its epoch is the current one. Clearing DIMS
     * therefore empties the whole memo.
     */
    private static final Object[] DIMS = new Object[SIZE];
    private static final int[] XS = new int[SIZE];
    private static final int[] ZS = new int[SIZE];
    private static final int[] EPOCHS = new int[SIZE];
    private static final boolean[] ANSWERS = new boolean[SIZE];

    private static volatile boolean announced;

    /** 0 until {@link #verified(Object)} decides; 1 when the memo may serve, -1 when it stands down. */
    static int verified;

    private ClaimMemo() {
    }

    /**
     * Decides once per session: after the first call, 1 or -1 is returned with no further checks.
     * Only the manager's class is inspected here.
     */
    static boolean verified(Object manager) {
        if (verified != 0) {
            return verified > 0;
        }
        // A null verdict means the plugin never saw the epoch mixin applied to the manager.
        var verdict = FluidiumPlugin.managerVerdict;
        var reason = verdict != null ? verdict : "FtbClaimEpochMixin was not applied to FTB Chunks' claim manager";
        // An empty verdict only covers the bytes audited during transformation. The class actually
        // loaded and any mixins applied later are checked too.
        if (reason.isEmpty()) {
            reason = fieldWidened(manager.getClass());
        }
        if (reason.isEmpty()) {
            reason = laterManagerMixins();
        }
        if (!reason.isEmpty()) {
            verified = -1;
            LOGGER.info("Bons and Furious: fluidium_claim_lookup_memo stands down for this session: {}; "
                + "Fluidium asks FTB Chunks every time", reason);
            return false;
        }
        verified = 1;
        return true;
    }

    /**
     * Confirms the claim map field is declared private in the manager class actually in hand;
     * returns "" when it is, otherwise the reason.
     */
    public static String fieldWidened(Class<?> manager) {
        try {
            var field = manager.getDeclaredField(FluidiumPlugin.FIELD);
            int mods = field.getModifiers();
            return Modifier.isPrivate(mods) ? ""
                : "the claim map field is not private here (" + Modifier.toString(mods) + ")";
        } catch (Throwable e) {
            return "the claim map field could not be inspected (" + e + ")";
        }
    }

    /**
     * Mixins apply lowest priority first, so any other mixin on the manager at or above the
     * epoch mixin's priority was applied after the plugin looked at the claim map and could
     * change what it saw. Returns "" when there is none, otherwise the reason.
     */
    public static String laterManagerMixins() {
        try {
            int epochPriority = FluidiumPlugin.epochPriority;
            for (IMixinInfo mixin : ClassInfo
                    .forName(FluidiumPlugin.MANAGER)
                    .getAppliedMixins()) {
                if (mixin.getClassName().startsWith("bons.furious.mixin.fluidium_coo49.")) {
                    continue;
                }
                // Ties count as later, so a mixin at the epoch mixin's own priority also stands
                // the memo down.
                if (mixin.getPriority() >= epochPriority) {
                    return "the mixin " + mixin.getClassName() + " (priority " + mixin.getPriority()
                        + ") was applied to ClaimedChunkManagerImpl after the look at its claim map";
                }
            }
            return "";
        } catch (Throwable e) {
            return "the mixins applied to ClaimedChunkManagerImpl could not be listed (" + e + ")";
        }
    }

    /** Called by the epoch mixin on every claim change. */
    public static void bump() {
        // A lost increment under contention still moves the epoch, so older answers stop matching.
        // A stale slot would be served again only if the int wrapped all the way back to its
        // recorded value.
        epoch++;
    }

    /**
     * Returns the delegate's claim answer for {@code level} and {@code pos}, kept per chunk
     * until a claim changes.
     */
    public static boolean claimed(Object checker, Level level, BlockPos pos,
                                  Operation<Boolean> delegate) {
        if (!enabled || level == null || pos == null || checker == null) {
            return delegate.call(checker, level, pos);
        }
        Thread thread = Thread.currentThread();
        Thread owned = owner.get();
        // The first caller claims the memo. Another thread takes over only once the owner has died
        // or been collected. It clears the manager and the answers under the lock, so at most one
        // thread wins.
        if (owned != thread) {
            if (owned == null || !owned.isAlive()) {
                synchronized (ClaimMemo.class) {
                    Thread again = owner.get();
                    if (again == null || !again.isAlive()) {
                        owner = new WeakReference<>(thread);
                        manager = new WeakReference<>(null);
                        Arrays.fill(DIMS, null);
                    }
                }
            }
            // Threads that lost the claim, or found a live owner, bypass the memo.
            if (owner.get() != thread) {
                return delegate.call(checker, level, pos);
            }
        }
        var subjectClass = checker.getClass();
        // The first checker class named FTB_CHECKER is pinned. Any other class, even one with the
        // same name from a different loader, goes to the delegate.
        if (subjectClass != checkerClass) {
            if (checkerClass != null || !subjectClass.getName().equals(FTB_CHECKER)) {
                return delegate.call(checker, level, pos);
            }
            checkerClass = subjectClass;
        }
        var api = FTBChunksAPI.api();
        if (!api.isManagerLoaded()) {
            return delegate.call(checker, level, pos);
        }
        ClaimedChunkManager currentManager = api.getManager();
        if (currentManager == null) {
            return delegate.call(checker, level, pos);
        }
        var managerClazz = currentManager.getClass();
        // The manager class is pinned the same way, and it must be the class the audit vetted.
        if (managerClazz != managerClass) {
            if (managerClass != null || !managerClazz.getName().equals(MANAGER_IMPL)) {
                return delegate.call(checker, level, pos);
            }
            managerClass = managerClazz;
        }
        if (!verified(currentManager)) {
            return delegate.call(checker, level, pos);
        }
        if (currentManager != manager.get()) {
            // A different manager instance: drop the answers kept for the old one.
            manager = new WeakReference<>(currentManager);
            Arrays.fill(DIMS, null);
        }
        // Read before the delegate runs, so the check below sees any claim change made during the
        // call.
        int epochNow = epoch;
        ResourceKey<Level> dimension = level.m_46472_();
        // An arithmetic shift rounds down to the chunk: block 17 gives chunk 1, and block -1 gives
        // chunk -1.
        int x = pos.m_123341_() >> 4;
        int z = pos.m_123343_() >> 4;
        // The identity hash fits the identity comparison of DIMS. Int overflow in the multiplies
        // only mixes the bits.
        int hash = System.identityHashCode(dimension) * 31 + x * 0x9E3779B9 + z * 0x85EBCA6B;
        // Folds the high bits in, then masks to 0..4095. For example, hash 0x12345678 becomes
        // 0x1234444C, which gives index 0x44C (1100).
        int index = (hash ^ (hash >>> 16)) & (SIZE - 1);
        // A colliding chunk simply overwrites the slot, so a mismatch is just a miss.
        if (DIMS[index] == dimension
                && XS[index] == x
                && ZS[index] == z
                && EPOCHS[index] == epochNow) {
            boolean cached = ANSWERS[index];
            if (SHADOW) {
                boolean fresh = delegate.call(checker, level, pos);
                SHADOW_CHECKS.incrementAndGet();
                // The mismatch counter moves only on a disagreement, and only the first 20 are
                // logged.
                if (fresh != cached && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                    LOGGER.warn("Bons and Furious: fluidium_claim_lookup_memo SHADOW MISMATCH at {} in {}: "
                        + "kept {}, FTB answered {}", pos, dimension.m_135782_(), cached, fresh);
                }
                // Shadow hits return FTB Chunks' answer and are not counted in hits.
                return fresh;
            }
            hits++;
            return cached;
        }
        boolean answer = delegate.call(checker, level, pos);
        misses++;
        // When the epoch moved, the slot keeps its older entry, and that entry's epoch no longer
        // matches.
        if (epoch == epochNow) {
            // Keep the answer only when no claim changed while the delegate ran.
            DIMS[index] = dimension;
            XS[index] = x;
            ZS[index] = z;
            EPOCHS[index] = epochNow;
            ANSWERS[index] = answer;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: fluidium_claim_lookup_memo: Fluidium's FTB Chunks claim answers "
                + "are kept per chunk until a claim changes");
        }
        return answer;
    }
}
