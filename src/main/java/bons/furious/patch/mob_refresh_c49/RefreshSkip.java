package bons.furious.patch.mob_refresh_c49;

import java.util.concurrent.atomic.LongAdder;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * mob_tick_dimension_refresh_always_skip: decides whether a mob's per-tick size refresh is a
 * no-op, that is whether the new dimensions, eye height and bounding box equal the current ones
 * bit for bit, so that the refresh can be skipped.
 */
public final class RefreshSkip {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch: set via {@code bons_and_furious.mobTickDimensionRefreshAlwaysSkip=false}. */
    public static volatile boolean alwaysEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mobTickDimensionRefreshAlwaysSkip", "true"));

    /** Refreshes skipped outright because nothing changed. */
    public static final LongAdder SKIPPED_ALWAYS = new LongAdder();

    private static volatile boolean announcedAlways;

    /**
     * Whether an entity class inherits Entity's own implementations of the four methods
     * {@code m_6034_}, {@code m_142242_}, {@code m_20090_} and {@code m_20182_} instead of
     * overriding them. Computed once per class; any failure counts as not plain.
     */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<Boolean>() {
        protected Boolean computeValue(Class<?> type) {
            try {
                return declaredBy(type, "m_6034_", double.class, double.class, double.class) == Entity.class
                        && declaredBy(type, "m_142242_") == Entity.class
                        && declaredBy(type, "m_20090_") == Entity.class
                        && declaredBy(type, "m_20182_") == Entity.class;
            } catch (Throwable e) {
                // Any reflection failure makes the class not plain, so its refreshes always run.
                return false;
            }
        }
    };

    private RefreshSkip() {}

    /** The nearest class, starting at {@code type}, that declares the method; null if none does. */
    private static Class<?> declaredBy(Class<?> type, String name, Class<?>... parameters) {
        // Walks up from the class itself; getDeclaredMethod sees any visibility, so a private
        // method of the same name and parameters also counts as declared there.
        for (Class<?> at = type; at != null; at = at.getSuperclass()) {
            try {
                at.getDeclaredMethod(name, parameters);
                return at;
            } catch (NoSuchMethodException ignored) {
                // Not declared here; try the superclass.
            }
        }
        // Null never equals Entity.class, so a method found nowhere makes the class not plain.
        return null;
    }

    /** Classes of Born in Chaos and Critters n' Crawlers, whose mobs refresh their size every tick. */
    private static final ClassValue<Boolean> PER_TICK_MOD = new ClassValue<Boolean>() {
        protected Boolean computeValue(Class<?> c) {
            String name = c.getName();
            return name.startsWith("net.mcreator.borninchaosv.")
                    || name.startsWith("net.imasillylittleguy.cnc.");
        }
    };

    /**
     * Is this refresh a no-op? The old and new dimensions and the eye heights are compared with
     * {@link Float#floatToRawIntBits}, and the bounding box the new dimensions would give at the
     * entity's position is compared bound by bound with the current one. The {@link #PLAIN}
     * class gate is checked before the box is built.
     */
    static boolean unchanged(Entity entity, EntityDimensions before, EntityDimensions after, float eyeAfter) {
        // A missing old or new size never counts as unchanged, so the refresh runs.
        if (before == null || after == null) return false;
        // Raw bits make 0.0 and -0.0 differ, so a sign flip counts as a change, while a NaN
        // matches only a NaN with the same bits.
        if (Float.floatToRawIntBits(before.f_20377_) != Float.floatToRawIntBits(after.f_20377_)
                || Float.floatToRawIntBits(before.f_20378_) != Float.floatToRawIntBits(after.f_20378_)
                || before.f_20379_ != after.f_20379_) return false;
        if (Float.floatToRawIntBits(eyeAfter) != Float.floatToRawIntBits(entity.m_20192_())) return false;
        // Cached per class, and checked only after the cheap comparisons pass, so the box is built
        // only for classes whose size and box logic are Entity's own.
        if (!PLAIN.get(entity.getClass())) return false;
        AABB current = entity.m_20191_();
        AABB fresh = after.m_20393_(entity.m_20182_());
        // An entity with no current box never counts as unchanged.
        return current != null
            && bits(current.f_82288_, fresh.f_82288_) && bits(current.f_82289_, fresh.f_82289_)
            && bits(current.f_82290_, fresh.f_82290_) && bits(current.f_82291_, fresh.f_82291_)
            && bits(current.f_82292_, fresh.f_82292_) && bits(current.f_82293_, fresh.f_82293_);
    }

    private static boolean bits(double a, double b) {
        return Double.doubleToRawLongBits(a) == Double.doubleToRawLongBits(b);
    }

    /**
     * The skip itself: true for an unchanged refresh of a non-player Born in Chaos or Critters n'
     * Crawlers mob, which is counted and announced once.
     */
    public static boolean alwaysSkip(Entity entity, EntityDimensions before, EntityDimensions after, float eyeAfter) {
        // Cheapest checks first: the switch, then players, which are never skipped.
        if (!alwaysEnabled || entity instanceof Player) return false;
        // A prefix match, so any class under these packages counts, subclasses of vanilla mobs
        // included.
        if (!PER_TICK_MOD.get(entity.getClass())) return false;
        if (!unchanged(entity, before, after, eyeAfter)) return false;
        SKIPPED_ALWAYS.increment();
        // The check and the set are two steps, so threads racing on the first skip may each log
        // the line.
        if (!announcedAlways) {
            announcedAlways = true;
            LOGGER.info("Bons and Furious: mob_tick_dimension_refresh_always_skip applies "
                    + "(Born in Chaos and Critters n' Crawlers mobs skip their unchanged "
                    + "per-tick size refresh)");
        }
        return true;
    }

    /**
     * A size event for this refresh, with the entity's current eye height as the old one and
     * {@code eyeAfter} as the new one. It is built here, not posted.
     */
    public static EntityEvent.Size unposted(Entity entity, Pose pose,
            EntityDimensions before, EntityDimensions after, float eyeAfter) {
        // The old eye height is read at this call, so it is whatever the entity holds at that
        // moment.
        return new EntityEvent.Size(entity, pose, before, after, entity.m_20192_(), eyeAfter);
    }
}
