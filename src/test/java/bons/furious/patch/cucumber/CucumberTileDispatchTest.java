package bons.furious.patch.cucumber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.cucumber.TileEntityHelperDispatchMixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;

class CucumberTileDispatchTest {
    final List<Object> sent = new ArrayList<>();
    int built;

    ServerPlayer player(ServerLevel level, double x, double z) {
        ServerPlayer player = new ServerPlayer();
        player.m_6034_(x, 64, z);
        player.f_8906_ = new ServerGamePacketListenerImpl() {
            @Override
            public void m_9829_(Packet<?> packet) {
                sent.add(player);
            }
        };
        level.m_6907_().add(player);
        return player;
    }

    BlockEntity blockEntity(ServerLevel level) {
        BlockEntity blockEntity = new BlockEntity(null, new BlockPos(10, 64, 10), null) {
            @Override
            public Packet<?> m_58483_() {
                built++;
                return new Packet<>() {
                };
            }
        };
        blockEntity.m_142339_(level);
        return blockEntity;
    }

    @Test
    void theUpdatePacketIsBuiltOnlyWhenAPlayerIsNearAndGoesToThoseNear() {
        ServerLevel level = new ServerLevel();
        BlockEntity blockEntity = blockEntity(level);
        ServerPlayer far = player(level, 200, 10);
        TileEntityHelperDispatchMixin.dispatchToNearbyPlayers(blockEntity);
        assertEquals(0, built);

        ServerPlayer near = player(level, 74.5, -53.5);
        TileEntityHelperDispatchMixin.dispatchToNearbyPlayers(blockEntity);
        assertEquals(1, built);
        assertEquals(List.of(near), sent);
        assertFalse(sent.contains(far));
    }

    @Test
    void nearMeansWithinTheRangeOnBothAxesOfTheBlockCentreAndOnlyServerPlayersCount() {
        assertTrue(CucumberTileDispatch.near(10.5 + 64, 10.5 - 64, 10.5, 10.5));
        assertFalse(CucumberTileDispatch.near(10.5 + 64.1, 10.5, 10.5, 10.5));
        assertFalse(CucumberTileDispatch.near(10.5, 10.5 - 64.1, 10.5, 10.5));
        Player notServer = new Player() {
        };
        assertFalse(CucumberTileDispatch.anyNearby(List.of(notServer), new BlockPos(0, 0, 0)));
    }
}
