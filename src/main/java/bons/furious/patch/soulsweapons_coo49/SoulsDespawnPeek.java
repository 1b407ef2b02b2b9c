package bons.furious.patch.soulsweapons_coo49;

import bons.furious.guard.Declared;

import java.lang.invoke.MethodType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads Soulslike Weaponry's {@code despawn_timer} from an entity's persistent data without writing
 * {@code despawn_timer: 0} into it.
 */
public final class SoulsDespawnPeek {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * On by default; only the property value "false", in any letter case, turns it off. Being
     * volatile, a later change is seen by the next call.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.soulsweaponsDespawnTimerNoWrite", "true"));

    /** Sentinel: no read-back applies; Soulslike Weaponry's own path runs. */
    public static final long RUN_ORIGINAL = Long.MIN_VALUE;

    static final String KEY = "despawn_timer";

    private static volatile boolean announced;

    /** Whether the entity class inherits {@code getPersistentData} from {@link Entity}, cached per class. */
    static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> cls) {
            return Declared.inherits(cls, Entity.class, "getPersistentData",
                    MethodType.methodType(CompoundTag.class));
        }
    };

    private SoulsDespawnPeek() {
    }

    /**
     * The despawn-timer read-back for {@code entity}. {@link #RUN_ORIGINAL} means "change nothing":
     * disabled, null or player entities, entities without the peek mixin, and classes that override
     * {@code getPersistentData}. A missing or non-numeric tag reads as {@code 0}.
     */
    public static long ticks(Entity entity) {
        // Players, null and a disabled switch always keep Soulslike Weaponry's own path.
        if (!enabled || entity == null || entity instanceof Player) return RUN_ORIGINAL;

        if (entity instanceof SoulsEntityPeek peek) {
            byte plain = peek.bons$soulsweaponsCoo49Plain();

            // The per-entity byte caches the class check, so after the first call each entity
            // skips even the ClassValue lookup.
            if (plain == 0) {
                plain = PLAIN.get(entity.getClass()) ? (byte) 1 : (byte) 2;
                peek.bons$soulsweaponsCoo49Plain(plain);
            }

            // Code 2 means the class overrides getPersistentData, so the original path runs and
            // calls that override.
            if (plain != 1) return RUN_ORIGINAL;

            CompoundTag data = peek.bons$soulsweaponsCoo49PersistentData();
            Tag raw = data == null ? null : data.m_128423_(KEY);

            // Numeric tag ids run from byte (1) to double (6)
            if (raw instanceof NumericTag numeric && numeric.m_7060_() >= 1
                    && numeric.m_7060_() <= 6) {
                return numeric.m_7047_();
            }

            // The notice is logged when the first entity without the tag is read, since here a 0
            // is returned and nothing is written.
            if (raw == null && !announced) announce();

            return 0L;
        }

        // Entities lacking the SoulsEntityPeek mixin keep the original path.
        return RUN_ORIGINAL;
    }

    private static void announce() {
        announced = true;

        LOGGER.info("Bons and Furious: soulsweapons_despawn_timer_no_write applies " +
                "(Soulslike Weaponry's despawn timer is read without writing despawn_timer: 0 into every entity)");
    }
}
