/*
 * Tests that trait modifier ids are kept per name and equal MathHelper's UUID for that string, and
 * that `unchanged` answers false whenever re-adding the modifier cannot be skipped.
 */
package bons.furious.patch.l2hostility_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.xkmc.l2library.util.math.MathHelper;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.junit.jupiter.api.Test;

class L2TraitReapplyTest {
    @Test
    void traitIdsAreKeptPerName() {
        // A repeated name returns the same UUID instance.
        assertSame(L2TraitReapply.idFor("l2hostility:tank"), L2TraitReapply.idFor("l2hostility:tank"));
        // `new String` makes a distinct string object, so the expected UUID must come from the
        // string's value, not from its identity.
        assertEquals(MathHelper.getUUIDFromString(new String("l2hostility:speedy")), L2TraitReapply.idFor("l2hostility:speedy"));
    }

    @Test
    void aMissingOrDifferentModifierIsAddedAsShipped() {
        AttributeInstance instance = new AttributeInstance(new net.minecraft.world.entity.ai.attributes.Attribute("attribute.tank"));
        // An instance with no modifier under the id is not unchanged.
        assertFalse(L2TraitReapply.unchanged(instance, "tank", 1.0, AttributeModifier.Operation.ADDITION));
        // Here the modifier carries amount 2.0 while 1.0 is asked, so a differing amount under the
        // same id also reads as changed.
        instance.m_22125_(new AttributeModifier(L2TraitReapply.idFor("tank"), "tank", 2.0, AttributeModifier.Operation.ADDITION));
        assertFalse(L2TraitReapply.unchanged(instance, "tank", 1.0, AttributeModifier.Operation.ADDITION));
        // A null instance gives false rather than throwing.
        assertFalse(L2TraitReapply.unchanged(null, "tank", 2.0, AttributeModifier.Operation.ADDITION));
    }
}
