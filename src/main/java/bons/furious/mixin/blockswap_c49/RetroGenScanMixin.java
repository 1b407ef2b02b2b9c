/*
 * Wraps the markTickDirty call in runRetroGenerator. A true result from the original passes
 * straight through and RetroScan is skipped. Otherwise RetroScan.run gets the method's level,
 * sections and chunk arguments plus the first BlockSwapConfig local. A true result sets the tick
 * dirty directly and is reported as true.
 */
package bons.furious.mixin.blockswap_c49;

import bons.furious.patch.blockswap_c49.RetroScan;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import corgitaco.blockswap.config.BlockSwapConfig;
import corgitaco.blockswap.swapper.Swapper;
import corgitaco.blockswap.util.TickHelper;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * When the retro generator's tick is not already dirty, lets RetroScan check the chunk against the
 * config and marks the tick dirty if it found work.
 */
@Mixin(value = Swapper.class, remap = false)
public abstract class RetroGenScanMixin {

    @WrapOperation(method = "runRetroGenerator",
            at = @At(value = "INVOKE", target = "Lcorgitaco/blockswap/util/TickHelper;markTickDirty()Z"))
    private static boolean bons$bsRetroScan(TickHelper helper, Operation<Boolean> original,
            @Local(argsOnly = true) Level level, @Local(argsOnly = true) LevelChunkSection[] sections,
            @Local(argsOnly = true) LevelChunk chunk, @Local(ordinal = 0) BlockSwapConfig config) {
        // Returning early keeps RetroScan off ticks that the original call already counted as
        // dirty.
        if (original.call(helper)) return true;
        if (RetroScan.run(level, sections, chunk, config)) {
            // The helper is marked through setTickDirty because the original markTickDirty call
            // has already returned false.
            helper.setTickDirty();
            return true;
        }
        return false;
    }
}
