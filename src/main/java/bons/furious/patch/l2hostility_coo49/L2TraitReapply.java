package bons.furious.patch.l2hostility_coo49;

import dev.xkmc.l2library.util.math.MathHelper;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code l2hostility_trait_attribute_unchanged_skip}: skips re-adding an L2 Hostility trait attribute modifier when the instance already holds
 * one under the same id with the same operation, value and name, and the attribute re-apply helper judges it permanent.
 */
public final class L2TraitReapply {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * {@code -Dbons_and_furious.l2hostilityTraitAttributeUnchangedSkip=false} turns the skip off.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.l2hostilityTraitAttributeUnchangedSkip", "true"));

    /**
     * AttributeReapply.isPermanent(AttributeInstance, AttributeModifier), looked up reflectively; null when it cannot be reached.
     */
    private static final MethodHandle IS_PERMANENT = find("isPermanent",
            MethodType.methodType(boolean.class, AttributeInstance.class, AttributeModifier.class));

    /**
     * AttributeReapply.available(), looked up reflectively; null when it cannot be reached.
     */
    private static final MethodHandle AVAILABLE = find("available", MethodType.methodType(boolean.class));

    /** Number of cache slots for name-to-id lookups; a power of two so the hash can be masked. */
    private static final int SLOTS = 64;

    private static final String[] NAMES = new String[SLOTS];
    private static final UUID[] IDS = new UUID[SLOTS];

    private static volatile boolean announced;

    private L2TraitReapply() {
    }

    private static MethodHandle find(String name, MethodType type) {
        try {
            Class<?> owner = Class.forName("bons.furious.patch.attribute_lookup.AttributeReapply", true, L2TraitReapply.class.getClassLoader());
            return MethodHandles.lookup().findStatic(owner, name, type);
        } catch (ReflectiveOperationException | LinkageError e) {
            // With a null handle, unchanged always returns false.
            LOGGER.warn("Bons and Furious: l2hostility_trait_attribute_unchanged_skip cannot reach the attribute re-apply helper ({}); TraitManager.addAttribute runs as shipped", e.toString());
            return null;
        }
    }

    /**
     * {@code MathHelper.getUUIDFromString(name)}, cached per name. The name's hashCode picks the slot and the slot is checked against the stored
     * name, so a collision only recomputes the id.
     */
    public static UUID idFor(String name) {
        int hash = name.hashCode();
        // Folding the high half of the hash into the low bits lets names that differ only in high
        // bits spread out; the mask keeps slots in 0..63. Example: hash 0x00010000 becomes
        // 0x00010001, slot 1.
        int slot = (hash ^ (hash >>> 16)) & (SLOTS - 1);
        synchronized (IDS) {
            String has = NAMES[slot];
            // The identity test is a fast path; equals still matches a distinct String with the
            // same text.
            if (has != null && (has == name || has.equals(name))) {
                return IDS[slot];
            }
        }
        // The id is computed outside the lock, so a slow computation holds no other caller. A
        // concurrent caller may overwrite the slot, but this call still returns the id computed
        // for its own name.
        UUID computed = MathHelper.getUUIDFromString(name);
        synchronized (IDS) {
            NAMES[slot] = name;
            IDS[slot] = computed;
        }
        return computed;
    }

    /**
     * Whether re-adding {@code name}'s modifier would change nothing: a modifier under the name's id with the same operation, the same value
     * bits, the same name, and judged permanent by the helper. Anything else proceeds as shipped.
     */
    public static boolean unchanged(AttributeInstance instance, String name, double value, AttributeModifier.Operation operation) {
        // Any missing input or unreachable helper answers false, so the caller re-adds the
        // modifier as shipped.
        if (!enabled || instance == null || name == null || operation == null || IS_PERMANENT == null || AVAILABLE == null) {
            return false;
        }
        try {
            if (!(boolean) AVAILABLE.invokeExact()) {
                return false;
            }
            AttributeModifier has = instance.m_22111_(idFor(name));
            if (has == null
                    || has.m_22217_() != operation
                    || Double.doubleToRawLongBits(has.m_22218_()) != Double.doubleToRawLongBits(value)
                    || !Objects.equals(has.m_22214_(), name)) {
                return false;
            }
            if (!(boolean) IS_PERMANENT.invokeExact(instance, has)) {
                return false;
            }
        } catch (Throwable declined) {
            return false;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: l2hostility_trait_attribute_unchanged_skip applies (L2 Hostility trait attributes already applied with the same values are not re-applied)");
        }
        return true;
    }
}
