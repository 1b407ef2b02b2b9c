package bons.furious.patch.dungeonsdelight_coo49;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Dungeons Delight's monster effects skip their swap scan when an entity's effect map does
 * not hold the normal effect.
 *
 * <p>Entity classes that declare their own {@code m_21220_} below {@link LivingEntity} are never
 * skipped, since their effects may not come from the map.
 *
 * <p>Switch: {@code bons_and_furious.dungeonsdelightMonsterEffectLookup} (default {@code true});
 * {@code bons_and_furious.dungeonsdelightMonsterEffectLookup.shadow=true} additionally checks each
 * skip against the entity's effect list and logs mismatches.
 */
public final class MonsterEffectLookup {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.dungeonsdelightMonsterEffectLookup", "true"));

    /** Check each skip against the entity's effect list and count mismatches. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.dungeonsdelightMonsterEffectLookup.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    /**
     * Caches per entity class whether it, or any superclass below LivingEntity, declares a
     * no-argument m_21220_; each class is computed once.
     */
    private static final ClassValue<Boolean> OVERRIDES = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // LivingEntity's own m_21220_ does not count; a class outside LivingEntity's
                // hierarchy walks up to null and counts as not overriding.
                for (Class<?> c = type; c != null && c != LivingEntity.class; c = c.getSuperclass()) {
                    for (Method m : c.getDeclaredMethods()) {
                        if (m.getName().equals("m_21220_") && m.getParameterCount() == 0) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Throwable t) {
                return true; // cannot read the class -> treat it as overriding
            }
        }
    };

    private MonsterEffectLookup() {}

    /**
     * @return whether the entity's effect map holds no entry for {@code normal}, so the swap scan
     *     can be skipped
     */
    public static boolean absent(LivingEntity entity, Map<MobEffect, MobEffectInstance> effects,
            MobEffect normal) {
        // Each of these returns false, so the caller runs its swap scan as before.
        if (!enabled || entity == null || effects == null || OVERRIDES.get(entity.getClass())) {
            return false;
        }
        // This looks up the key only; an instance held under another key is missed here, which is
        // what shadow mode counts.
        if (effects.containsKey(normal)) {
            return false;
        }
        // In shadow mode the notice is not logged, and every skip pays for a full list scan.
        if (SHADOW) {
            shadow(entity, normal);
        } else if (!announced) {
            announce();
        }
        return true;
    }

    private static void shadow(LivingEntity entity, MobEffect normal) {
        SHADOW_CHECKS.incrementAndGet();
        // A held instance whose m_19544_() equals normal, though the map had no key for it, is one
        // mismatch; the scan stops at the first.
        for (MobEffectInstance held : entity.m_21220_()) {
            if (held.m_19544_().equals(normal)) {
                long n = SHADOW_MISMATCHES.incrementAndGet();
                // Only the first 20 mismatches are logged; the counter keeps counting past them.
                if (n <= 20) {
                    LOGGER.warn(
                            "Bons and Furious: dungeonsdelight_monster_effect_lookup shadow "
                                    + "mismatch #{}: {} holds {} under another key",
                            n,
                            entity,
                            held);
                }
                return;
            }
        }
    }

    /**
     * Rechecks under the lock so that threads racing past the unlocked check log the notice once.
     */
    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: dungeonsdelight_monster_effect_lookup: monster effects "
                + "skip their swap scan when the normal effect is absent");
    }
}
