/*
 * Tests FootfallsUnheld.entity, which passes on the entity for a sword's footfall effect. For a
 * player, it does so only when the given stack is the one in the main hand, and otherwise returns
 * null and counts the skip in the static skipped counter. Non-player entities, null, and any
 * player while the switch is off are passed through unchanged.
 */
package bons.furious.patch.simplyswords_footfalls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class FootfallsUnheldTest {
    @Test
    void aSwordNotInTheMainHandGetsNoEntity() {
        Player player = new Player() {
        };
        // The two stacks are both new and empty, so only being separate objects tells held from
        // carried.
        ItemStack held = new ItemStack(), carried = new ItemStack();
        player.m_8061_(EquipmentSlot.MAINHAND, held);
        long skipped = FootfallsUnheld.skipped;
        assertNull(FootfallsUnheld.entity(player, carried));
        assertSame(player, FootfallsUnheld.entity(player, held));
        // Only the null answer was counted, so the counter rose by exactly one.
        assertEquals(skipped + 1, FootfallsUnheld.skipped);
    }

    @Test
    void otherEntitiesAndTheSwitchedOffPatchPassTheEntityOn() {
        Entity mob = new LivingEntity() {
        };
        assertSame(mob, FootfallsUnheld.entity(mob, new ItemStack()));
        assertNull(FootfallsUnheld.entity(null, new ItemStack()));
        Player player = new Player() {
        };
        // With the switch off, a player whose main hand does not hold the stack still gets the
        // entity back.
        FootfallsUnheld.enabled = false;
        try {
            assertSame(player, FootfallsUnheld.entity(player, new ItemStack()));
        } finally {
            FootfallsUnheld.enabled = true;
        }
    }
}
