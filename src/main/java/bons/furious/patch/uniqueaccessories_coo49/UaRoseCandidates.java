/*
 * Tracks, per level, the mobs that may carry the Rose tag, so that skipCleanup can tell the
 * cleanup hook to skip its level walk while none remain. boosted and loaded record mobs through
 * add, which places them in a Candidates object stored on the level via LevelHolder and binds each
 * mob back to that object via Mark, so a repeat boost costs one comparison. skipCleanup prunes
 * stale members lazily, caches one live member for a lock-free fast path, and skips only when the
 * set ends up empty and CuriosPresence.quiet holds for the player. Each set is guarded by its own
 * monitor, and growth past CAP latches that level to the full scan.
 */
package bons.furious.patch.uniqueaccessories_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps, per level, the mobs that may carry the Rose of Temptation's {@code ua_rose_applied_until}
 * tag, so the per-player cleanup scan can be skipped while no lured mob is in the level.
 */
public final class UaRoseCandidates {

    /** Flip to false to run the stock per-tick scan on its own authority. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.uniqueaccessoriesRoseCleanupCandidates", "true"));

    /**
     * Read as a long; only a value above 0 counts as a lured mob anywhere in this class.
     */
    static final String TAG = "ua_rose_applied_until";
    /**
     * Cap on one level's set. On overflow the set is dropped and that level runs the stock scan
     * from then on.
     */
    static final int CAP = 4096;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * Resolved once when the class initializes. If it is null, quiet always returns false, so
     * skipCleanup never skips.
     */
    private static final MethodHandle QUIET = find(
            "bons.furious.patch.curios_presence.CuriosPresence", "quiet",
            MethodType.methodType(boolean.class, LivingEntity.class));

    private static volatile boolean announced;
    /**
     * Counts cleanups that were skipped.
     */
    public static long skipped;

    /** One level's recorded mobs. */
    static final class Candidates {
        /** Every mob recorded in this set. Touched only under this object's lock. */
        final Set<Mob> mobs = Collections.newSetFromMap(new IdentityHashMap<>());
        /** Overflow latched: the stock scan runs unconditionally from now on. */
        boolean overflow;
        /** The member found still tagged by the last check; re-checked first. */
        volatile Mob live;
    }

    /** Level member: one candidate set per level. */
    public interface LevelHolder {
        /**
         * Stored as Object on the level; the of method casts it back to Candidates.
         */
        Object bons$uniqueaccessoriesCoo49RoseCandidates();
        void bons$uniqueaccessoriesCoo49SetRoseCandidates(Object candidates);
    }

    /** Entity member: the compound that holds the Rose tag. */
    public interface Data {
        CompoundTag bons$uniqueaccessoriesCoo49RoseData();
    }

    /** Per-entity binding to the candidate set that holds the mob. */
    public interface Mark {
        /**
         * When the mark equals the current level's set, boosted returns without locking; a mob
         * that has changed level no longer matches and is added again.
         */
        Object bons$uniqueaccessoriesCoo49RoseMark();
        void bons$uniqueaccessoriesCoo49SetRoseMark(Object candidates);
    }

    private UaRoseCandidates() {
    }

    /** The mob's Rose tag value, or 0 when it has no tag data. */
    static long value(final Mob mob) {
        // Mobs without the Data member fall back to getPersistentData; a null compound reads as 0,
        // which callers treat as untagged.
        final CompoundTag tag = mob instanceof Data holder
                ? holder.bons$uniqueaccessoriesCoo49RoseData()
                : mob.getPersistentData();
        return tag == null ? 0L : tag.m_128454_(TAG);
    }

    private static Candidates of(final Level level, final boolean create) {
        // Levels without the LevelHolder member have no set, and callers read null as "run the
        // full scan".
        if (!(level instanceof LevelHolder holder)) return null;
        Object candidates = holder.bons$uniqueaccessoriesCoo49RoseCandidates();
        // When create is false, as in boosted, nothing is allocated and the caller only compares
        // against an existing set.
        if (candidates == null && create) {
            candidates = new Candidates();
            holder.bons$uniqueaccessoriesCoo49SetRoseCandidates(candidates);
        }
        return (Candidates) candidates;
    }

    /** Binds the mob to the set when owned, otherwise unbinds it if it is bound to that set. */
    private static void mark(final Mob mob, final Candidates candidates, final boolean owned) {
        if (!(mob instanceof Mark holder)) return;
        if (owned) {
            holder.bons$uniqueaccessoriesCoo49SetRoseMark(candidates);
        } else if (holder.bons$uniqueaccessoriesCoo49RoseMark() == candidates) {
            holder.bons$uniqueaccessoriesCoo49SetRoseMark(null);
        }
    }

    /** Adds the mob to its level's set; past {@link #CAP} members the set latches overflow. */
    private static void add(final Mob mob) {
        final Candidates candidates = of(mob.m_9236_(), true);
        if (candidates == null) return;
        synchronized (candidates) {
            // Once overflow is latched, nothing is ever recorded for that level again.
            if (candidates.overflow) return;
            candidates.mobs.add(mob);
            mark(mob, candidates, true);
            // Example: recording the 4097th distinct mob latches overflow, then every member is
            // unbound and the set is emptied, so no mark is left pointing at the abandoned set.
            if (candidates.mobs.size() > CAP) {
                candidates.overflow = true;
                for (final Mob stale : candidates.mobs) mark(stale, candidates, false);
                candidates.mobs.clear();
                LOGGER.info("Bons and Furious: uniqueaccessories_rose_cleanup_candidates: more than {} lured mobs in one level; that level's cleanup scans run as shipped from now on", CAP);
            }
        }
    }

    /** Records a mob unless it is already bound to its current level's set. */
    public static void boosted(final Mob mob) {
        if (mob == null) return;
        if (mob instanceof Mark m) {
            final Object candidates = m.bons$uniqueaccessoriesCoo49RoseMark();
            final Level level = mob.m_9236_();
            // A mob with no mark, or one bound to a set that is not its current level's, falls
            // through to add.
            if (candidates != null && candidates == of(level, false)) return;
        }
        // Mobs without the Mark member go through add every time; the identity-based set ignores
        // duplicates.
        add(mob);
    }

    /** Records a loaded mob whose Rose tag is set. */
    public static void loaded(final Entity entity) {
        if (!(entity instanceof Mob mob)) return;
        if (!(mob instanceof Data holder)) return;
        final CompoundTag data = holder.bons$uniqueaccessoriesCoo49RoseData();
        // On load, only mobs with the Data member and a positive tag are recorded; other mobs are
        // recorded only when boosted.
        if (data == null || data.m_128454_(TAG) <= 0L) return;
        add(mob);
    }

    /**
     * The head of {@code cleanupLuredMobs}: return {@code true} to skip the level walk outright.
     * Members that are removed, in another level or untagged are dropped from the set on the way.
     */
    public static boolean skipCleanup(final ServerLevel level, final Player player) {
        if (!enabled) return false;
        // Creating the set here means a level's first cleanup sees an empty set and can skip at
        // once if the player is quiet.
        final Candidates candidates = of(level, true);
        // A level without a candidate set runs the stock scan.
        if (candidates == null) return false;
        final Mob cached = candidates.live;
        // Lock-free fast path: if the cached member is still not m_213877_, still in this level
        // and still tagged, the scan is needed.
        if (cached != null && !cached.m_213877_() && cached.m_9236_() == level && value(cached) > 0L) {
            return false;
        }
        synchronized (candidates) {
            if (candidates.overflow) return false;
            // Cleared before the search so that a stale cache does not outlive its mob when no
            // member qualifies.
            candidates.live = null;
            if (!candidates.mobs.isEmpty()) {
                final Iterator<Mob> members = candidates.mobs.iterator();
                while (members.hasNext()) {
                    final Mob mob = members.next();
                    // Pruning stops at the first member that still qualifies, so members after it
                    // are checked on later calls.
                    if (mob.m_213877_() || mob.m_9236_() != level || value(mob) <= 0L) {
                        // No longer a lured mob of this level: forget it and unbind it.
                        members.remove();
                        mark(mob, candidates, false);
                        continue;
                    }
                    // The first surviving member is cached for the fast path on the next call.
                    candidates.live = mob;
                    return false;
                }
            }
        }
        // The skip also needs the Curios-presence guard to hold for the player.
        if (!quiet(player)) return false;
        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: uniqueaccessories_rose_cleanup_candidates applies (the Rose of Temptation cleanup scan runs only while a lured mob is in the level)");
        }
        return true;
    }

    /**
     * Returns null after logging a warning, which leaves quiet permanently false.
     */
    private static MethodHandle find(final String owner, final String name, final MethodType type) {
        try {
            return MethodHandles.lookup().findStatic(
                    Class.forName(owner, false, UaRoseCandidates.class.getClassLoader()), name, type);
        } catch (ReflectiveOperationException | LinkageError e) {
            LOGGER.warn("Bons and Furious: uniqueaccessories_rose_cleanup_candidates cannot reach {}.{} ({}); players with a Curios inventory run the stock cleanup", owner, name, e.toString());
            return null;
        }
    }

    /** The Curios-presence guard's predicate; false when it is unavailable or fails. */
    static boolean quiet(final LivingEntity entity) {
        if (QUIET == null) return false;
        try {
            return (boolean) QUIET.invokeExact(entity);
        } catch (Throwable unexpected) {
            return false;
        }
    }
}
