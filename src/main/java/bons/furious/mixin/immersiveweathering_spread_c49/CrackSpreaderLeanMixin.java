/*
 * Replaces the default getWantedWeatheringState that the PatchSpreader interface gives
 * CrackSpreader. The call goes to LeanSpread.wanted when LeanSpread is enabled and plain accepts
 * this spreader, and otherwise to the interface default.
 */
package bons.furious.mixin.immersiveweathering_spread_c49;

import bons.furious.patch.immersiveweathering_spread_c49.LeanSpread;

import com.ordana.immersive_weathering.blocks.cracked.CrackSpreader;
import com.ordana.immersive_weathering.blocks.cracked.Crackable;
import com.ordana.immersive_weathering.util.PatchSpreader;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = CrackSpreader.class, remap = false)
public abstract class CrackSpreaderLeanMixin implements PatchSpreader<Crackable.CrackLevel> {

    @Override
    public boolean getWantedWeatheringState(boolean instant, BlockPos pos, Level level, int power) {
        // Both checks must pass. If either fails, the inherited default runs unchanged, so
        // clearing the enabled flag restores the default result.
        if (LeanSpread.enabled && LeanSpread.plain(this)) {
            return LeanSpread.wanted(this, instant, pos, level, power);
        }

        return PatchSpreader.super.getWantedWeatheringState(instant, pos, level, power);
    }
}
