package bons.furious.patch.attribute_lookup;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;
import java.util.Set;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads whether a modifier is stored as permanent on an {@link AttributeInstance}, and whether an
 * instance already holds a modifier unchanged, for the shortcuts that skip re-applying modifiers.
 */
public final class AttributeReapply {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static final VarHandle PERMANENT = permanent();

    private AttributeReapply() {}

    private static VarHandle permanent() {
        try {
            // The field is private, so a private lookup is needed. Any failure, such as a missing
            // field or denied access, leaves PERMANENT null and every method here answers false.
            return MethodHandles.privateLookupIn(AttributeInstance.class, MethodHandles.lookup())
                    .findVarHandle(AttributeInstance.class, "f_22091_", Set.class);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Bons and Furious: the attribute re-apply helper stands down (no"
                    + " AttributeInstance.permanentModifiers field: {})", e.toString());
            return null;
        }
    }

    /** Whether {@code modifier} is stored permanent on {@code instance}. Stands down to {@code false}. */
    @SuppressWarnings("unchecked")
    public static boolean isPermanent(AttributeInstance instance, AttributeModifier modifier) {
        if (instance == null || modifier == null || PERMANENT == null) return false;
        // This reads the live set held by the instance, and the answer depends on the modifier's
        // own equals.
        Set<AttributeModifier> permanent = (Set<AttributeModifier>) PERMANENT.get(instance);
        return permanent != null && permanent.contains(modifier);
    }

    /** False when the field was not found: the helper stands down and every caller falls back. */
    public static boolean available() {
        return PERMANENT != null;
    }

    /**
     * True when {@code instance} holds a modifier with the same id, operation, amount (bit-exact) and
     * name as {@code modifier}, stored permanent exactly when {@code permanent} says so. False lets the
     * caller fall back to the vanilla call.
     */
    @SuppressWarnings("unchecked")
    public static boolean holdsSame(AttributeInstance instance, AttributeModifier modifier, boolean permanent) {
        if (instance == null || modifier == null || PERMANENT == null) return false;
        // Matching is by id first; the remaining checks compare the held modifier field by field.
        AttributeModifier held = instance.m_22111_(modifier.m_22209_());
        if (held == null) return false;
        if (held.m_22217_() != modifier.m_22217_()) return false;
        // Bit-level: collapsing -0.0/0.0 would read a real change as no change.
        if (Double.doubleToRawLongBits(held.m_22218_()) != Double.doubleToRawLongBits(modifier.m_22218_())) return false;
        if (!Objects.equals(held.m_22214_(), modifier.m_22214_())) return false;
        Set<AttributeModifier> set = (Set<AttributeModifier>) PERMANENT.get(instance);
        // This needs an exact match both ways. With permanent false, a modifier stored permanent
        // does not count as held, and the reverse holds too.
        return set != null && set.contains(held) == permanent;
    }
}
