/*
 * Replaces the default getWantedWeatheringState that the PatchSpreader interface gives
 * MossSpreader. The call goes to LeanSpread.wanted when LeanSpread is enabled and plain accepts
 * this spreader, and otherwise to the interface default.
 */
package bons.furious.mixin.immersiveweathering_spread_c49;

import bons.furious.patch.immersiveweathering_spread_c49.LeanSpread;

import com.ordana.immersive_weathering.blocks.mossy.MossSpreader;
import com.ordana.immersive_weathering.blocks.mossy.Mossable;
import com.ordana.immersive_weathering.util.PatchSpreader;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = MossSpreader.class, remap = false)
public abstract class MossSpreaderLeanMixin implements PatchSpreader<Mossable.MossLevel> {

    @Override
    public boolean getWantedWeatheringState(boolean instant, BlockPos pos, Level level, int power) {
        // Both checks must pass, otherwise the default runs as before. This is the same rule as
        // for the crack spreader.
        if (LeanSpread.enabled && LeanSpread.plain(this)) {
            return LeanSpread.wanted(this, instant, pos, level, power);
        }

        return PatchSpreader.super.getWantedWeatheringState(instant, pos, level, power);
    }
}
