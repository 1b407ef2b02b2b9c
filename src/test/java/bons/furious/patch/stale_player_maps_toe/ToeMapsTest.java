/*
 * Checks that ToeMaps.track sets its tracked flag and adds exactly one registration to
 * StalePlayerKeys. It also checks that the registered map then loses a player whose server leave
 * carries the UNLOADED_WITH_PLAYER reason.
 */
package bons.furious.patch.stale_player_maps_toe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.stale_player_maps.StalePlayerKeys;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

import org.junit.jupiter.api.Test;

class ToeMapsTest {
    @Test
    void theExcavatorMapJoinsTheSharedLayerAndLosesPlayersThatLeft() {
        // The shared layer's client tick listener runs in a client, which always has its Minecraft.
        if (Minecraft.m_91087_() == null) new Minecraft();
        // tracked() is static and shared with other tests, so the expected size is the earlier
        // size plus one.
        int before = StalePlayerKeys.tracked().size();
        Map<Player, Boolean> excavating = new HashMap<>();
        Player left = new Player() {
        };
        excavating.put(left, true);

        ToeMaps.track(excavating);
        assertTrue(ToeMaps.tracked);
        assertEquals(before + 1, StalePlayerKeys.tracked().size());
        // The reason is set before the leave event is posted, because the shared layer purges on a
        // server leave only under this reason.
        left.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(left, new ServerLevel()));
        assertTrue(excavating.isEmpty());
    }
}
