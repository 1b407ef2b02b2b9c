/*
 * Tests PuffishLean. When no instance in a chain of Signed attribute instances has any modifier,
 * it skips the modifier passes and only clamps the value through each instance's attribute.
 * Instance stands in for an attribute instance after the two mixins, exposing its by-id modifier
 * map and its set of additions.
 */
package bons.furious.patch.puffishattributes_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import bons.furious.mixin.puffishattributes_coo49.PuffishModifierMapAccessor;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.puffish.attributesmod.mixin.EntityAttributeInstanceInvoker;
import net.puffish.attributesmod.util.Signed;
import org.junit.jupiter.api.Test;

class PuffishLeanTest {
    /** An attribute instance as the two mixins leave it, on an attribute capped at {@code max}. */
    static final class Instance extends AttributeInstance implements PuffishModifierMapAccessor, EntityAttributeInstanceInvoker {
        final Map<UUID, AttributeModifier> byId = new java.util.HashMap<>();
        final Set<AttributeModifier> additions = new HashSet<>();

        Instance(double max) {
            // The attribute clamps any value to at most max.
            super(new Attribute("capped") {
                @Override
                public double m_6740_(double value) {
                    return Math.min(value, max);
                }
            });
        }

        @Override
        public Map<UUID, AttributeModifier> bons$puffishattributesCoo49ById() {
            return byId;
        }

        @Override
        public Set<AttributeModifier> invokeGetModifiersByOperation(AttributeModifier.Operation operation) {
            // Only additions are stored; every other operation reports no modifiers.
            return operation == AttributeModifier.Operation.ADDITION ? additions : Set.of();
        }
    }

    @Test
    void aChainWithoutModifiersIsOnlySanitized() {
        // The null entry counts as empty.
        List<?> chain = List.of(new Signed<>(new Instance(5.0)), new Signed<>(null), new Signed<>(new Instance(3.0)));
        assertTrue(PuffishLean.allEmpty(chain));
        // 9.0 is clamped to 5.0 by the first instance, the null entry is passed over, and the last
        // instance clamps it to 3.0.
        assertEquals(3.0, PuffishLean.sanitizeChain(chain, 9.0));
        assertEquals(2.0, PuffishLean.sanitizeChain(chain, 2.0));
        // An empty chain hands back the value unchanged.
        assertEquals(4.0, PuffishLean.sanitizeChain(List.of(), 4.0));
    }

    @Test
    void anyModifierOrAnUncheckableEntryKeepsThePasses() {
        Instance withId = new Instance(5.0);
        // Even a null modifier stored under an id counts as a modifier.
        withId.byId.put(UUID.randomUUID(), null);
        Instance withAddition = new Instance(5.0);
        withAddition.additions.add(new AttributeModifier(UUID.randomUUID(), "x", 1.0, AttributeModifier.Operation.ADDITION));
        assertFalse(PuffishLean.allEmpty(List.of(new Signed<>(withId))));
        assertFalse(PuffishLean.allEmpty(List.of(new Signed<>(withAddition))));
        // A plain AttributeInstance without the two interfaces can't be checked, so the passes are
        // kept; the same goes for an entry that is not Signed.
        assertFalse(PuffishLean.allEmpty(List.of(new Signed<>(new AttributeInstance(new Attribute("plain"))))));
        assertFalse(PuffishLean.allEmpty(Arrays.asList("not signed")));
        PuffishLean.enabled = false;
        try {
            // Switched off, even an empty chain keeps the passes.
            assertFalse(PuffishLean.allEmpty(List.of()));
        } finally {
            PuffishLean.enabled = true;
        }
    }
}
