/*
 * Wraps the wind chime and wind bell searches for Phantom entities with three independent
 * switches, each taking the vanilla search call as an Operation. presence() skips section walks
 * while the level holds no phantom, clientSkip() does so on the client while no client-side
 * phantom has a target, and interval() on the server lets each block search only on one tick in N.
 * A skip is done by setting a mark through EntityPresenceLink, running the original call, then
 * clearing the mark. The client switch can stand down for the session through verify(),
 * targetSet() or phantomConstructed(); shadow modes run full searches and log contradictions
 * instead of skipping.
 */
package bons.furious.patch.chimes_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

public final class ChimesScans {

    public static final String PRESENCE_KEY = "chimes_phantom_scan_presence_gate";
    public static final String CLIENT_KEY = "chimes_client_phantom_scan_skip";
    public static final String INTERVAL_KEY = "chimes_phantom_scan_interval";

    public static final String PHANTOM = "net.minecraft.world.entity.monster.Phantom";

    /**
     * Read once at class load; any property value other than "false" (ignoring case) keeps a
     * switch on, so an unset property means on.
     */
    public static volatile boolean presenceGate = flag("chimesPhantomScanPresenceGate");
    public static volatile boolean clientSkip = flag("chimesClientPhantomScanSkip");
    public static volatile boolean interval = flag("chimesPhantomScanInterval");

    /**
     * Shadow modes are off unless the property is "true", because Boolean.getBoolean returns false
     * for anything else.
     */
    public static final boolean SHADOW_PRESENCE =
            Boolean.getBoolean("bons_and_furious.chimesPhantomScanPresenceGate.shadow");
    public static final boolean SHADOW_CLIENT =
            Boolean.getBoolean("bons_and_furious.chimesClientPhantomScanSkip.shadow");
    public static final boolean SHADOW_INTERVAL =
            Boolean.getBoolean("bons_and_furious.chimesPhantomScanInterval.shadow");

    /**
     * SHADOW_CHECKS counts searches run in a shadow mode and SHADOW_MISMATCHES counts those that
     * contradicted the shortcut, across all keys.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /**
     * Counts interval searches that were off their scan tick but still found a phantom with a
     * non-null m_5448_(), in shadow mode only.
     */
    public static final AtomicLong INTERVAL_DEFERRED = new AtomicLong();

    /**
     * Number of searches run under a mark, one counter per switch.
     */
    public static long markedEmpty;
    public static long markedClient;
    public static long markedInterval;

    /**
     * True once a client-side phantom got a target; the client skip then stays
     * off for the rest of the session.
     */
    public static volatile boolean clientTargetSeen;

    /**
     * Null while the client skip is still safe; otherwise the reason it stood
     * down and the vanilla search is back.
     */
    public static volatile String clientUnsafe;

    /**
     * 0 = not checked, 1 = the client skip may run, -1 = it stood down and must
     * never run.
     */
    private static volatile int verified;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile int announced;

    private ChimesScans() {
    }

    private static boolean flag(String suffix) {
        return !"false".equalsIgnoreCase(
                System.getProperty("bons_and_furious." + suffix, "true"));
    }

    /**
     * Holder class: the tracked index is resolved on first use.
     */
    private static final class Index {
        /**
         * Holder idiom: the lookup runs on first access to Index, and -1 makes presence() fall
         * back to the full search.
         */
        static final int PHANTOM_INDEX = EntityPresenceLink.trackedIndex(PHANTOM);
    }

    private static final class Interval {
        /**
         * Resolved on first use of interval(); a value of 1 or less makes interval() search on
         * every call.
         */
        static final int N = PureConfig.intValue(INTERVAL_KEY, 4, 1, 100);
    }

    /**
     * The unlocked check is a fast path; the recheck under the lock lets only one caller claim the
     * bit, and the log call stays outside the lock. Example: bit 3 tests mask 8.
     */
    private static void announce(int bit, String key, String message) {
        // Each bit is announced once; the first caller to claim it logs.
        if ((announced & (1 << bit)) != 0) return;
        synchronized (ChimesScans.class) {
            if ((announced & (1 << bit)) != 0) return;
            announced |= 1 << bit;
        }
        LOGGER.info("Bons and Furious: {}: {}", key, message);
    }

    private static String describe(Object o) {
        return o instanceof Entity e
                ? e.getClass().getName() + " #" + e.m_19879_() : String.valueOf(o);
    }

    /**
     * The counter is shared by all keys, so only the first 20 mismatches overall are logged,
     * though every one is counted.
     */
    private static void mismatch(String key, String detail) {
        long n = SHADOW_MISMATCHES.incrementAndGet();
        if (n <= 20) {
            LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: {}", key, n, detail);
        }
    }

    /**
     * Passes straight through unless the switch is on, the class searched is exactly Phantom, the
     * receiver is a Level and the phantom index resolved.
     */
    public static List presence(Object self, Class<?> clazz, Object aabb,
                                Operation<List> original) {
        if (!presenceGate || clazz != Phantom.class || !(self instanceof Level)) {
            return original.call(self, clazz, aabb);
        }
        int idx = Index.PHANTOM_INDEX;
        if (idx < 0) return original.call(self, clazz, aabb);

        if (SHADOW_PRESENCE) {
            // In shadow mode the check only runs when the layer claims the level holds no phantom;
            // any non-PartEntity result then disproves it.
            if (!EntityPresenceLink.none((Level) self, idx)) {
                return original.call(self, clazz, aabb);
            }
            announce(0, PRESENCE_KEY,
                    "SHADOW MODE: the chime and bell phantom searches run in full and are checked");
            List result = original.call(self, clazz, aabb);
            SHADOW_CHECKS.incrementAndGet();
            for (Object o : result) {
                if (!(o instanceof PartEntity)) {
                    mismatch(PRESENCE_KEY,
                            "the layer says the level holds no Phantom, the search found " + describe(o));
                    break;
                }
            }
            return result;
        }

        // When the walk layer refuses the mark, the search runs as usual.
        if (!EntityPresenceLink.markEmpty(PRESENCE_KEY, self, clazz, idx)) {
            return original.call(self, clazz, aabb);
        }
        markedEmpty++;
        announce(1, PRESENCE_KEY,
                "wind chime and wind bell phantom searches walk no entity sections while the level holds no phantom");
        // The finally block clears the mark even when the original call throws, so it cannot stay
        // set for later searches.
        try {
            return original.call(self, clazz, aabb);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    public static List clientSkip(Object self, Class<?> clazz, Object aabb,
                                  Operation<List> original) {
        // Besides the switch and class checks, this needs the level's f_46443_ flag and
        // noClientTargets(); the first check that fails sends the call to the full search.
        if (!clientSkip || clazz != Phantom.class || !(self instanceof Level)
                || !((Level) self).f_46443_ || !noClientTargets()) {
            return original.call(self, clazz, aabb);
        }

        if (SHADOW_CLIENT) {
            announce(2, CLIENT_KEY,
                    "SHADOW MODE: the client's chime and bell phantom searches run in full and are checked");
            List result = original.call(self, clazz, aabb);
            SHADOW_CHECKS.incrementAndGet();
            for (Object o : result) {
                // A result Mob whose m_5448_() is non-null contradicts the rule this skip depends
                // on.
                if (o instanceof Mob m && m.m_5448_() != null) {
                    mismatch(CLIENT_KEY,
                            "a client-side phantom has a target: " + describe(o) + " -> " + describe(m.m_5448_()));
                    break;
                }
            }
            return result;
        }

        if (!EntityPresenceLink.markUnused(CLIENT_KEY, self, clazz)) {
            return original.call(self, clazz, aabb);
        }
        markedClient++;
        announce(3, CLIENT_KEY, "the client skips the wind chime and wind bell phantom searches"
                + " (no client-side phantom has a target)");
        try {
            return original.call(self, clazz, aabb);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /**
     * Both latches are checked before verified, so once either trips this returns false for the
     * session; verify() runs at most once and caches 1 or -1.
     */
    public static boolean noClientTargets() {
        if (clientTargetSeen || clientUnsafe != null) return false;
        int v = verified;
        return (v != 0 ? v : verify()) > 0;
    }

    private static synchronized int verify() {
        // Rechecked under the lock so concurrent callers share one verdict. The checks run in
        // order, and the first non-empty reason stands the skip down. A null mobVerdict counts as
        // a failure, and an empty one passes.
        if (verified != 0) return verified;
        String reason = ChimesPlugin.mobVerdict;
        if (reason == null) reason = "the look at the Mob class did not run";
        if (reason.isEmpty()) reason = fieldWidened();
        if (reason.isEmpty()) reason = laterMobMixins();
        if (!reason.isEmpty()) {
            standDown(reason);
            verified = -1;
            return verified;
        }
        verified = 1;
        return verified;
    }

    /**
     * Returns "" only when the field is private; any reflection failure becomes a reason, so the
     * client skip stands down.
     */
    public static String fieldWidened() {
        try {
            int mods = Mob.class.getDeclaredField("f_21362_").getModifiers();
            if (Modifier.isPrivate(mods)) return "";
            return "Mob's target field is not private here (" + Modifier.toString(mods) + ")";
        } catch (Throwable t) {
            return "Mob's target field could not be inspected (" + t + ")";
        }
    }

    /**
     * Names the first mixin outside this family, applied to Mob, whose priority
     * is not below the watch priority; empty when there is none.
     */
    public static String laterMobMixins() {
        try {
            int threshold = ChimesPlugin.watchPriority;
            // Mixins below the threshold are accepted; the first one at or above it yields a
            // reason. An empty list returns "".
            for (IMixinInfo m : ClassInfo.forName("net/minecraft/world/entity/Mob").getAppliedMixins()) {
                // this family's own mixins are skipped
                if (m.getClassName().startsWith("bons.furious.mixin.chimes_coo49.")) continue;
                if (m.getPriority() < threshold) continue;
                return "the mixin " + m.getClassName() + " (priority " + m.getPriority()
                        + ") was applied to Mob after the look at its target field";
            }
            return "";
        } catch (Throwable t) {
            return "the mixins applied to Mob could not be listed (" + t + ")";
        }
    }

    /**
     * The first reason stored is kept. Logging happens only when neither clientUnsafe nor
     * clientTargetSeen had already stopped the skip, so the session logs at most one stand-down
     * line.
     */
    static void standDown(String reason) {
        boolean first;
        synchronized (ChimesScans.class) {
            first = clientUnsafe == null && !clientTargetSeen;
            if (clientUnsafe == null) clientUnsafe = reason;
        }
        if (first) {
            LOGGER.info("Bons and Furious: {} steps aside for the rest of the session: {}; the client searches as Chimes does",
                    CLIENT_KEY, reason);
        }
    }

    public static void targetSet(Mob mob, Object target) {
        // Only a non-null target on a Phantom in a level with f_46443_ set trips the latch, and
        // the unlocked clientTargetSeen test skips work after the first time.
        if (target != null && !clientTargetSeen && mob instanceof Phantom) {
            Level level = mob.m_9236_();
            if (level != null && level.f_46443_) {
                boolean first;
                synchronized (ChimesScans.class) {
                    first = !clientTargetSeen && clientUnsafe == null;
                    clientTargetSeen = true;
                }
                if (first) {
                    LOGGER.info("Bons and Furious: {} steps aside for the rest of the session: a client-side phantom got a target ({}); the client searches as Chimes does",
                            CLIENT_KEY, mob.getClass().getName());
                }
            }
        }
    }

    /**
     * Stands the client skip down when a constructed phantom class overrides
     * getTarget below Mob.
     */
    public static void phantomConstructed(Class<?> cls) {
        // Once the skip has stood down, the per-class check is skipped.
        if (clientUnsafe != null) return;
        if (!PLAIN_TARGET.get(cls)) {
            standDown("the phantom class " + cls.getName() + " overrides getTarget");
        }
    }

    /**
     * ClassValue caches the verdict per class, so each class is scanned by reflection only once.
     */
    public static final ClassValue<Boolean> PLAIN_TARGET = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> c) {
            // The walk stops before Mob, so Mob's own declaration never counts; for a class not
            // under Mob the walk runs up to Object.
            for (Class<?> k = c; k != null && k != Mob.class; k = k.getSuperclass()) {
                if (declares(k, "m_5448_")) return false;
            }
            return true;
        }
    };

    /**
     * True when the class itself declares a non-bridge, no-argument method of
     * that name, or when that cannot be told.
     */
    static boolean declares(Class<?> cls, String name) {
        try {
            for (Method m : cls.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 0 && !m.isBridge()) {
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            return true; // cannot tell: treat as declared
        }
    }

    /**
     * Runs only on levels whose f_46443_ flag is false and only with a position, which is needed
     * for the per-block offset.
     */
    public static List interval(Object self, BlockPos pos, Class<?> clazz, Object aabb,
                                Operation<List> original) {
        if (!interval || clazz != Phantom.class || !(self instanceof Level)
                || ((Level) self).f_46443_ || pos == null) {
            return original.call(self, clazz, aabb);
        }
        int n = Interval.N;
        // On a scan tick the full search runs as usual; on other ticks the search is marked as
        // unused.
        if (n <= 1 || scanTick(((Level) self).m_46467_(), pos, n)) {
            return original.call(self, clazz, aabb);
        }

        // Shadow mode runs every search in full and records an off-tick search that found a
        // targeted phantom as deferred, without logging.
        if (SHADOW_INTERVAL) {
            List result = original.call(self, clazz, aabb);
            for (Object o : result) {
                if (o instanceof Mob m && m.m_5448_() != null) {
                    INTERVAL_DEFERRED.incrementAndGet();
                    break;
                }
            }
            return result;
        }

        if (!EntityPresenceLink.markUnused(INTERVAL_KEY, self, clazz)) {
            return original.call(self, clazz, aabb);
        }
        markedInterval++;
        announce(4, INTERVAL_KEY, "wind chimes and wind bells search for phantoms every "
                + n + " ticks (each with its own offset)");
        try {
            return original.call(self, clazz, aabb);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /** Fires on the absolute game tick, at a per-block offset within the window. */
    public static boolean scanTick(long gameTime, BlockPos pos, int n) {
        return Math.floorMod(gameTime + offset(pos, n), (long) n) == 0L;
    }

    public static int offset(BlockPos pos, int n) {
        long hash = pos.m_121878_();
        int h = (int) (hash ^ (hash >>> 32));
        h *= 0x9E3779B9;          // golden ratio: scatters adjacent coordinates
        h ^= h >>> 16;            // fold entropy to the low bits mod n reads
        // floorMod keeps the offset in 0 to n-1 even when h is negative.
        return Math.floorMod(h, n);
    }
}
