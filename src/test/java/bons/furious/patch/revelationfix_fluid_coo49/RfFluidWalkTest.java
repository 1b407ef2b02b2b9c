/*
 * Tests RfFluidWalk.skip, which decides whether a living entity's fluid scan can be passed over,
 * and its standAside countdown. When RevelationFix's event class is absent, the first non-player
 * call sets the count to RECHECK, and each later call lowers it by one while still answering
 * false. Players and the disabled switch leave the count untouched.
 */
package bons.furious.patch.revelationfix_fluid_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

class RfFluidWalkTest {
    @Test
    void withoutTheEventsCensusNonPlayersKeepTheScanForAWhile() {
        // The counter is static, so it is zeroed first and again in the finally to keep the tests
        // independent.
        RfFluidWalk.standAside = 0;
        try {
            assertFalse(RfFluidWalk.skip(new Player() {
            }));
            assertEquals(0, RfFluidWalk.standAside, "players never use up the count");
            LivingEntity mob = new LivingEntity() {
            };
            assertFalse(RfFluidWalk.skip(mob), "RevelationFix's event class is not here");
            assertEquals(RfFluidWalk.RECHECK, RfFluidWalk.standAside);
            assertFalse(RfFluidWalk.skip(mob));
            assertEquals(RfFluidWalk.RECHECK - 1, RfFluidWalk.standAside);
            RfFluidWalk.enabled = false;
            assertFalse(RfFluidWalk.skip(mob));
            assertEquals(RfFluidWalk.RECHECK - 1, RfFluidWalk.standAside);
        } finally {
            RfFluidWalk.enabled = true;
            RfFluidWalk.standAside = 0;
        }
    }
}
