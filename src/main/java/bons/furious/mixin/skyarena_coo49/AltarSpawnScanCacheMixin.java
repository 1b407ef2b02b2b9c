/*
 * Gives every AltarBlockEntity one extra Object slot, read and written through the
 * SkyarenaCoo49MemoHolder interface. It also routes the findValidSpawnPositions call inside
 * updateSummonedMobs through SkyarenaSpawnCache.answer. The cache receives the altar, the level,
 * the position, the player and the original operation, so it can either run the real scan or
 * return a list of its own choosing.
 */
package bons.furious.mixin.skyarena_coo49;

import bons.furious.patch.skyarena_coo49.SkyarenaCoo49MemoHolder;
import bons.furious.patch.skyarena_coo49.SkyarenaSpawnCache;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.jrdemiurge.skyarena.block.entity.AltarBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.jrdemiurge.skyarena.block.entity.AltarBlockEntity", remap = false)
public abstract class AltarSpawnScanCacheMixin implements SkyarenaCoo49MemoHolder {

    /**
     * Starts null on each new altar, and only the two holder methods below touch it. Typing it as
     * Object keeps the holder interface free of whatever the cache stores there.
     */
    @Unique
    private Object bons$skyarenaCoo49MemoField;

    @Override
    public Object bons$skyarenaCoo49Memo() {
        return bons$skyarenaCoo49MemoField;
    }

    @Override
    public void bons$skyarenaCoo49SetMemo(Object memo) {
        bons$skyarenaCoo49MemoField = memo;
    }

    /**
     * require = 1 with allow = 1 means exactly one such call in updateSummonedMobs must be
     * wrapped, or startup fails.
     */
    @WrapOperation(method = "updateSummonedMobs()V",
            at = @At(value = "INVOKE",
                    target = "Lnet/jrdemiurge/skyarena/block/entity/AltarBlockEntity;findValidSpawnPositions(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;)Ljava/util/List;"),
            require = 1, allow = 1)
    private List<BlockPos> bons$skyarenaCoo49Cached(AltarBlockEntity altar, Level level, BlockPos pos,
                                                    Player player,
                                                    Operation<List<BlockPos>> original) {
        return SkyarenaSpawnCache.answer(altar, level, pos, player, original);
    }
}
