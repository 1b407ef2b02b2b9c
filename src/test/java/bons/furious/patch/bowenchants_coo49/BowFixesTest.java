/*
 * Checks BowFixes.drawSpeedOff, which is true for an item whose m_41780_ is neither BOW nor
 * CROSSBOW, false for a null stack, and false once drawSpeedEnabled is off.
 */
package bons.furious.patch.bowenchants_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

import org.junit.jupiter.api.Test;

class BowFixesTest {
    static ItemStack using(UseAnim anim) {
        // An anonymous ItemStack whose only part in these tests is the UseAnim it reports.
        return new ItemStack() {
            @Override
            public UseAnim m_41780_() {
                return anim;
            }
        };
    }

    @Test
    void drawSpeedLeavesItemsOtherThanBowsAndCrossbowsAlone() {
        assertTrue(BowFixes.drawSpeedOff(using(UseAnim.EAT)));
        assertFalse(BowFixes.drawSpeedOff(using(UseAnim.BOW)));
        assertFalse(BowFixes.drawSpeedOff(using(UseAnim.CROSSBOW)));
        // A null stack is not treated as off.
        assertFalse(BowFixes.drawSpeedOff(null));
        BowFixes.drawSpeedEnabled = false;
        try {
            assertFalse(BowFixes.drawSpeedOff(using(UseAnim.EAT)));
        } finally {
            BowFixes.drawSpeedEnabled = true;
        }
    }
}
