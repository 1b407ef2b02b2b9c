package bons.furious.patch.puffishattributes_coo49;

import bons.furious.mixin.puffishattributes_coo49.PuffishModifierMapAccessor;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.puffish.attributesmod.mixin.EntityAttributeInstanceInvoker;
import net.puffish.attributesmod.util.Signed;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Pufferfish's Attributes skip its modifier passes when none of the attribute instances in a
 * chain carries a modifier.
 */
public final class PuffishLean {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.puffishAttributesEmptyModifierFastPath", "true"));

    private static volatile boolean announced;

    private PuffishLean() {}

    /**
     * True when every entry of the chain is a {@link Signed} whose instance is absent or holds no
     * modifier of any operation.
     */
    public static boolean allEmpty(List<?> chain) {
        if (!enabled) {
            return false;
        }

        int size = chain.size();
        for (int i = 0; i < size; i++) {
            // A null or non-Signed entry cannot be checked, so the fast path is refused.
            if (!(chain.get(i) instanceof Signed signed)) {
                return false;
            }
            Object instance = signed.value();
            // An absent instance adds no modifier.
            if (instance == null) {
                continue;
            }
            // Without both mixin views the modifiers cannot be inspected, so the fast path is
            // refused.
            if (!(instance instanceof PuffishModifierMapAccessor modifiers)
                    || !(instance instanceof EntityAttributeInstanceInvoker invoker)) {
                return false;
            }
            // Both the id map and each of the three operation lists must be empty.
            if (!modifiers.bons$puffishattributesCoo49ById().isEmpty()
                    || !invoker.invokeGetModifiersByOperation(AttributeModifier.Operation.ADDITION).isEmpty()
                    || !invoker.invokeGetModifiersByOperation(AttributeModifier.Operation.MULTIPLY_BASE).isEmpty()
                    || !invoker.invokeGetModifiersByOperation(AttributeModifier.Operation.MULTIPLY_TOTAL).isEmpty()) {
                return false;
            }
        }

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: puffish_attributes_empty_modifier_fast_path applies (Pufferfish's Attributes skips its modifier passes when no modifier is there)");
        }
        return true;
    }

    /** Passes the value through the sanitizer of each instance in the chain, in order. */
    public static double sanitizeChain(List<?> chain, double value) {
        // Each entry must be Signed and each non-null value an AttributeInstance, or the cast
        // throws. Order matters because each result feeds the next sanitizer. Null values are
        // skipped, and an empty chain returns the value unchanged.
        int size = chain.size();
        for (int i = 0; i < size; i++) {
            Object instance = ((Signed) chain.get(i)).value();
            if (instance != null) {
                value = ((AttributeInstance) instance).m_22099_().m_6740_(value);
            }
        }
        return value;
    }
}
