/*
 * Replaces the wrapper's isAir so the answer from the static BlockStateWrapper_forge.isAir is kept
 * per wrapper in a byte and reused. The first call computes it and stores whatever
 * WrapperAirFlag.flagFor returns.
 */
package bons.furious.mixin.dh_loader;

import bons.furious.patch.dh_loader.WrapperAirFlag;

import com.seibel.distanthorizons.common.wrappers.block.BlockStateWrapper_forge;

import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Caches DH's empty-block classification per wrapper.
 */
@Mixin(value = BlockStateWrapper_forge.class, remap = false)
public abstract class WrapperAirFlagMixin {

    @Shadow @Final public BlockState blockState;
    /**
     * Zero until first computed; positive values are cached answers, where only 2 means air.
     */
    @Unique private byte bons$airFlag;

    /**
     * @reason 0 means uncached; 2 means cached as air. In shadow mode the cached answer is checked
     * against a fresh computation.
     */
    @Overwrite
    public boolean isAir() {
        // With the feature off, the flag is neither read nor written.
        if (!WrapperAirFlag.enabled) return BlockStateWrapper_forge.isAir(blockState);
        final var flag = bons$airFlag;
        if (flag > 0) {
            if (!WrapperAirFlag.SHADOW) return flag == 2;
            final var truth = BlockStateWrapper_forge.isAir(blockState);
            // Shadow mode still returns the fresh answer, so a stale cached flag is reported but
            // never reaches the caller.
            WrapperAirFlag.shadow(blockState, flag == 2, truth);
            return truth;
        }
        if (flag == 0) {
            final var air = BlockStateWrapper_forge.isAir(blockState);
            bons$airFlag = WrapperAirFlag.flagFor(blockState, air);
            return air;
        }
        // A negative flag from flagFor means no caching, so every call recomputes.
        return BlockStateWrapper_forge.isAir(blockState);
    }
}
