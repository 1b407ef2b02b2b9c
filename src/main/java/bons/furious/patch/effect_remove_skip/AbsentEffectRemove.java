/*
 * Holds the switch, skip counter and one-time log line for skipping removal of an effect an entity
 * lacks. It also caches, per class, the result of Declared.inherits for m_6234_ taking a MobEffect
 * and returning a MobEffectInstance.
 */
package bons.furious.patch.effect_remove_skip;

import bons.furious.guard.Declared;

import java.lang.invoke.MethodType;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AbsentEffectRemove {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.forgeAbsentEffectRemoveSkip", "true"));

    public static long skipped;

    private static volatile boolean announced;

    /**
     * ClassValue computes each class's answer once and keeps it with that class, so plain does no
     * repeated lookup.
     */
    static final ClassValue<Boolean> PLAIN = new ClassValue<>() {

        @Override
        protected Boolean computeValue(final Class<?> type) {

            return Declared.inherits(type, LivingEntity.class, "m_6234_",
                    MethodType.methodType(MobEffectInstance.class, MobEffect.class));
        }
    };

    private AbsentEffectRemove() { }

    public static boolean plain(final Class<?> c) {
        return PLAIN.get(c);
    }

    /**
     * Counts one skip; only the first logs the line.
     */
    public static void skippedOne() {

        skipped++;

        if (!announced) {

            announced = true;

            LOGGER.info("Bons and Furious: forge_absent_effect_remove_skip applies"
                    + " (removing an effect an entity does not have no longer posts MobEffectEvent.Remove)");
        }
    }
}
