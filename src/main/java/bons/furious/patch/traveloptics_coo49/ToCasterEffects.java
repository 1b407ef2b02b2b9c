/*
 * Replaces an effect-presence query with a constant false for any non-null living entity that is
 * not an AbstractSpellCastingMob, and forwards everything else to the wrapped original call. The
 * only shared state is the enabled flag, read once from a system property when the class loads,
 * and the announced latch. hasEffect is the single entry point; it runs in place of the original
 * lookup and logs one line the first time it short-circuits.
 */
package bons.furious.patch.traveloptics_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Short-circuits the effect lookups of T.O's Blackout and Casting tick handlers, whose results are
 * only read for spell-casting mobs.
 *
 * <p>The patch returns {@code false} immediately when {@code entity} is not an instance of
 * {@code AbstractSpellCastingMob}. The full lookup stays intact for spell-casting mobs.
 */
public final class ToCasterEffects {

    /**
     * Only used in the one-time log line, to name this patch.
     */
    public static final String KEY = "traveloptics_caster_effect_precheck";

    /** Flip to false to run the stock lookup for every entity. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.travelopticsCasterEffectPrecheck", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private ToCasterEffects() {
    }

    /**
     * Intercepts the effect-presence lookups of T.O's tick handlers.
     * Returns {@code false} only when every gate holds: the patch is enabled, the entity is not
     * {@code null} and the entity is not an {@link AbstractSpellCastingMob}. Anything else forwards
     * to the original lookup.
     */
    public static boolean hasEffect(final LivingEntity entity, final MobEffect effect,
            final Operation<Boolean> original) {
        // A null entity goes to the original call as well, so whatever the original lookup does on
        // null is kept.
        if (!enabled || entity == null || entity instanceof AbstractSpellCastingMob) {
            return original.call(entity, effect);
        }
        // Checked before the call so that, once the latch is set, announce is not entered again.
        if (!announced) {
            announce();
        }
        return false;
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: {} applies (T.O's Blackout and Casting tick handlers read the effect only for spell-casting mobs)", KEY);
    }
}
