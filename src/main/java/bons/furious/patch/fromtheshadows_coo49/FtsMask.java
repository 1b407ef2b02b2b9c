package bons.furious.patch.fromtheshadows_coo49;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.sonmok14.fromtheshadows.server.utils.registry.ItemRegistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * fromtheshadows_mask_tick_precheck: tells From The Shadows' mask handler that it can return at
 * once for an entity that wears no Plague Doctor Mask in any armour slot. On the client side every
 * entity is reported as unable to act.
 * <p>
 * Opt out with {@code -Dbons_and_furious.fromtheshadowsMaskTickPrecheck=false}.
 */
public final class FtsMask {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On unless the system property is {@code false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.fromtheshadowsMaskTickPrecheck", "true"));

    private static final EquipmentSlot[] ARMOUR = new EquipmentSlot[]{EquipmentSlot.FEET,
            EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    private static volatile boolean announced;

    private FtsMask() {
    }

    /** {@code true} on the client side, or when the entity wears no plague doctor mask. */
    public static boolean cannotAct(LivingEntity livingEntity) {
        // Disabled or given no entity, the answer is false, so the mask handler runs in full as it
        // would without this check.
        if (!enabled || livingEntity == null) {
            return false;
        }

        var mask = ItemRegistry.PLAGUE_DOCTOR_MASK.get();
        var level = livingEntity.m_9236_();

        // On the client side the armour is not inspected at all, and every entity is reported as
        // unable to act.
        if (level != null && level.f_46443_) {
            return announce();
        }

        // One match in any of the four slots is enough, so the slot order does not change the
        // result.
        for (var slot : ARMOUR) {
            var stack = livingEntity.m_6844_(slot);

            if (stack != null && stack.m_41720_() == mask) {
                return false;
            }
        }

        return announce();
    }

    private static boolean announce() {
        // Only the first true result is logged. The method always returns true, so callers can
        // return its result directly.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: fromtheshadows_mask_tick_precheck applies (From The Shadows' mask handler returns at once for entities without a plague doctor mask)");
        }

        return true;
    }
}
