package bons.furious.patch.goal_presence_gates;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Presence gates for goal searches. A vouched goal carries the tracked slot
 * of its target class; while the goal's level holds no entity of that class,
 * the original search runs under an empty-class mark on the EntityWalks
 * board, so its section walks can be skipped. In shadow mode the original
 * runs unmarked and any result it finds is counted and logged as a mismatch.
 */
public final class GoalPresenceGates {

    public volatile static boolean enabled = flag("goalClassPresenceGate");

    public volatile static boolean alexsmobsCreeperAvoid = flag("alexsmobsCreeperAvoidPresenceGate");
    public volatile static boolean alexsmobsSpiderFly = flag("alexsmobsSpiderFlyPresenceGate");
    public volatile static boolean dummmmmmyScarecrow = flag("dummmmmmyScarecrowPresenceGate");
    public volatile static boolean primitivemobsAvoid = flag("primitivemobsAvoidPresenceGate");

    public volatile static boolean crittersandcompanionsKoiLuck = flag("crittersandcompanionsKoiLuckPresenceGate");
    public volatile static boolean crittersandcompanions271KoiLuck = flag("crittersandcompanions271KoiLuckPresenceGate");

    /** Cross-check mode: the original search runs unmarked and every
     *  result it finds despite the layer's answer counts as a mismatch. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.goalClassPresenceGate.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Goals vouched, and searches whose original ran under an empty-class mark. */
    public static long vouched, marked;

    /** Gate key and class names. */
    public static final String AVOID_KEY = "vanilla_goal_class_presence_gate";
    public static final String SNOW_LEOPARD = "com.github.alexthe666.alexsmobs.entity.EntitySnowLeopard";
    public static final String TIGER = "com.github.alexthe666.alexsmobs.entity.EntityTiger";
    public static final String FLY = "com.github.alexthe666.alexsmobs.entity.EntityFly";
    public static final String DUMMY = "net.mehvahdjukaar.dummmmmmy.common.TargetDummyEntity";
    public static final String GOBLIN = "com.misanthropy.primitive_mobs.entity.monster.Goblin";
    public static final String ZOMBIFIED_PIGLIN = "net.minecraft.world.entity.monster.ZombifiedPiglin";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private GoalPresenceGates() {}

    private static boolean flag(String name) {
        // The default is on. Only "false", in any case, turns a gate off. An absent property or
        // "no" leaves it on, while "FALSE" turns it off.
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /** Stores the tracked slot (index + 1) of the target class on a vouched
     *  goal; interfaces and part entities are not tracked. */
    public static <G> G vouch(boolean watched, G goal, Class<?> targetClass) {
        // Interfaces and part entities are never vouched. The goal keeps slot 0 and its searches
        // always run the stock code.
        if (watched && goal instanceof Vouched carrier
                && targetClass != null && !targetClass.isInterface()
                && !PartEntity.class.isAssignableFrom(targetClass)) {
            var index = EntityPresenceLink.trackedIndex(targetClass.getName());
            if (index >= 0) {
                // The index is stored plus one so 0 still means not vouched. Tracked index 0 is
                // stored as 1, and index 4 as 5.
                carrier.bons$presence(index + 1);
                vouched++;
            }
        }
        return goal;
    }

    /** Slot 0 means the goal is not vouched. */
    private static boolean none(Level level, int slot) {
        // Converts the slot back to the tracked index. An unvouched goal or a null level answers
        // false, so the original runs.
        return slot > 0 && level != null && EntityPresenceLink.none(level, slot - 1);
    }

    private static void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: {}: vouched avoid / target goals skip the "
                + "section walk of their search while their level holds none of "
                + "their class{}", AVOID_KEY,
                SHADOW ? " (SHADOW MODE: the original runs every time and is checked)" : "");
    }

    /** The target-search gate: the goal's search runs under the empty-class
     *  mark while its level holds none of the target class. */
    public static void findTarget(int slot, Level level, Class<?> targetedClass,
            Supplier<LivingEntity> cached, Operation<Void> searchTargetOnto) {
        if (!enabled || !none(level, slot)) {
            searchTargetOnto.call();
            return;
        }
        announce();
        // Shadow mode never sets a mark. The original runs in full, and a found target disproves
        // the layer's "none" answer.
        if (SHADOW) {
            searchTargetOnto.call();
            SHADOW_CHECKS.incrementAndGet();
            var runTarget = cached.get();
            // Only the first 20 mismatches are logged, but the counter keeps counting past 20.
            if (runTarget != null && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds "
                        + "no {}, the target goal found {}", AVOID_KEY, SHADOW_MISMATCHES.get(),
                        level, targetedClass.getName(), runTarget);
            }
            return;
        }
        // When the mark cannot be placed, the search still runs, only unmarked.
        if (!EntityPresenceLink.markEmpty(AVOID_KEY, level, targetedClass, slot - 1)) {
            searchTargetOnto.call();
            return;
        }
        marked++;
        // The finally clears the mark even when the original throws. Otherwise later searches
        // would run under a stale empty-class mark.
        try {
            searchTargetOnto.call();
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /** The avoid-goal gate: canUse runs under the empty-class mark while the
     *  level holds none of the avoided class. */
    public static boolean avoidCanUse(int slot, Level level, Class<?> watchedClass,
            Supplier<LivingEntity> cached, Operation<Boolean> goalCanUse) {
        if (!enabled || !none(level, slot)) return goalCanUse.call();
        announce();
        if (SHADOW) {
            var ran = goalCanUse.call();
            SHADOW_CHECKS.incrementAndGet();
            var avoidTarget = cached.get();
            // Either a true canUse or a cached avoid target counts as one mismatch.
            if ((ran || avoidTarget != null) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no {}, "
                        + "the avoid goal answered {} avoiding {}", AVOID_KEY,
                        SHADOW_MISMATCHES.get(), level, watchedClass.getName(), ran, avoidTarget);
            }
            return ran;
        }
        if (!EntityPresenceLink.markEmpty(AVOID_KEY, level, watchedClass, slot - 1)) {
            return goalCanUse.call();
        }
        marked++;
        try {
            return goalCanUse.call();
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /** An entity search by class: runs under the empty-class mark while the
     *  level holds none of the searched class; part entities found in
     *  shadow mode are not mismatches. */
    public static List siteScan(boolean watched, String triggerName,
            Object level, Class<?> searchedClass, Object filter, Object bounds,
            Operation<List> scan) {
        if (!watched || searchedClass == null || !(level instanceof Level)) {
            return scan.call(level, searchedClass, filter, bounds);
        }
        // This is the raw tracked index, not a slot: there is no plus-one offset here, unlike
        // findTarget and avoidCanUse. -1 means untracked.
        int trackedIndex = SITE_INDEX.get(searchedClass);
        if (trackedIndex < 0 || !EntityPresenceLink.none((Level) level, trackedIndex)) {
            return scan.call(level, searchedClass, filter, bounds);
        }
        if (SHADOW) {
            var shadowRes = scan.call(level, searchedClass, filter, bounds);
            SHADOW_CHECKS.incrementAndGet();
            // Part entities are skipped. The first other entity counts one mismatch, then the loop
            // stops, so each search adds at most one.
            for (var found : shadowRes) {
                if (found instanceof PartEntity) continue;
                if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                    LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} "
                            + "holds no {}, the search found {}", triggerName,
                            SHADOW_MISMATCHES.get(), level, searchedClass.getName(), found);
                }
                break;
            }
            return shadowRes;
        }
        if (!EntityPresenceLink.markEmpty(triggerName, level, searchedClass, trackedIndex)) {
            return scan.call(level, searchedClass, filter, bounds);
        }
        marked++;
        try {
            return scan.call(level, searchedClass, filter, bounds);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /**
     * The tracked index is cached per class, so the lookup by name is not repeated on every scan.
     */
    private static final ClassValue<Integer> SITE_INDEX = new ClassValue<Integer>() {
        @Override protected Integer computeValue(Class<?> type) {
            return EntityPresenceLink.trackedIndex(type.getName());
        }
    };

    /**
     * Set on the first gated search so later calls skip the info log.
     */
    private static volatile boolean announced;

    /** A goal's vouch: bons$presence - 1 is the tracked class slot
     *  (0 = no vouch). */
    public interface Vouched {
        /**
         * The slot is the tracked index plus one. 0 means no vouch.
         */
        int bons$presence();
        void bons$presence(int value);
    }
}
