package bons.furious.mixin.cucumber;

import bons.furious.patch.cucumber.CucumberTileDispatch;

import com.blakebr0.cucumber.helper.TileEntityHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/// Replaces Cucumber's block-entity dispatch helper so the update packet is
/// only built when a player may receive it.
@Mixin(value = TileEntityHelper.class, remap = false)
public abstract class TileEntityHelperDispatchMixin {

    /// Re-declares Cucumber's private range predicate, still used for block
    /// entities the patch does not cover.
    @Shadow
    private static boolean isPlayerNearby(double playerX, double playerZ, double x, double z) {
        // Never runs: the shadow binds to Cucumber's own method, so this body only satisfies the
        // compiler.
        throw new AssertionError();
    }

    /// For covered block entities, checks for nearby players before calling
    /// `getUpdatePacket`, then sends the packet to each player in range.
    @Overwrite
    public static void dispatchToNearbyPlayers(BlockEntity tileEntity) {
        Level level = tileEntity.m_58904_();
        // A block entity with no level has no players to send to, so no packet is built.
        if (level == null) {
            return;
        }
        boolean covered = CucumberTileDispatch.applies(tileEntity);
        // Covered block entities return here when no player is near, so the packet is never built
        // for them. Others always build it.
        if (covered && !CucumberTileDispatch.anyNearby(
                level.m_6907_(), tileEntity.m_58899_())) {
            return;
        }
        Packet<?> packet = tileEntity.m_58483_();
        // A null packet means there is nothing to send.
        if (packet == null) {
            return;
        }
        List<? extends Player> players = level.m_6907_();
        BlockPos pos = tileEntity.m_58899_();
        for (Player player : players) {
            if (player instanceof ServerPlayer serverPlayer) {
                // Range is measured from the block centre, so block x 10 gives 10.5. Covered
                // entities use the patch's check, others Cucumber's.
                boolean near = covered
                        ? CucumberTileDispatch.near(serverPlayer.m_20185_(),
                        serverPlayer.m_20189_(), pos.m_123341_() + 0.5D,
                        pos.m_123343_() + 0.5D)
                        : isPlayerNearby(serverPlayer.m_20185_(), serverPlayer.m_20189_(),
                        pos.m_123341_() + 0.5D, pos.m_123343_() + 0.5D);
                if (near) {
                    serverPlayer.f_8906_.m_9829_(packet);
                }
            }
        }
    }
}
