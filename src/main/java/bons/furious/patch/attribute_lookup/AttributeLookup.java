package bons.furious.patch.attribute_lookup;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code vanilla_attribute_instance_fast_lookup}: attribute lookups answer an instance that already
 * exists, and one the entity's type cannot have, without going through {@code computeIfAbsent}.
 */
public final class AttributeLookup {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Master kill switch for this patch (system property at class init). */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaAttributeInstanceFastLookup", "true"));

    /** Diagnostic: recompute every covered answer with the original method and count divergences. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.vanillaAttributeInstanceFastLookup.shadow");
    /**
     * Each shadow call adds one check, so the mismatch rate is SHADOW_MISMATCHES over
     * SHADOW_CHECKS.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    static {
        LOGGER.info("Bons and Furious: vanilla_attribute_instance_fast_lookup applies (attribute lookups answer existing"
                + " and impossible instances without computeIfAbsent){}", SHADOW ? " - shadow verification on" : "");
    }

    private AttributeLookup() {}

    /** Shadow check: the original method's answer is authoritative either way; divergence is only logged. */
    public static AttributeInstance shadow(Attribute attribute, AttributeInstance fast, AttributeInstance original) {
        SHADOW_CHECKS.incrementAndGet();
        // Only the first 20 mismatches are logged, but the counter keeps counting, so
        // SHADOW_MISMATCHES holds the full total. It is bumped only when the two answers differ,
        // and the comparison is by reference.
        if (original != fast && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: vanilla_attribute_instance_fast_lookup shadow mismatch for {}:"
                    + " fast {}, original {}", attribute, fast, original);
        }
        // The original answer is always returned, so turning shadow mode on never changes what
        // callers see.
        return original;
    }
}
