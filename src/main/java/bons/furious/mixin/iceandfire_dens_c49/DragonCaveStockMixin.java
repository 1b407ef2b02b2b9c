/*
 * Wraps the whole placement method of WorldGenDragonCave. It hands the placement context and the
 * original operation to Dens.stockCave, and that boolean becomes the placement result.
 */
package bons.furious.mixin.iceandfire_dens_c49;

import bons.furious.patch.iceandfire_dens_c49.Dens;

import com.github.alexthe666.iceandfire.world.gen.WorldGenDragonCave;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.spongepowered.asm.mixin.Mixin;

/** Wraps Ice and Fire's stock dragon cave feature ({@code place}) in {@link Dens#stockCave}. */
@Mixin(value = WorldGenDragonCave.class, remap = false)
public abstract class DragonCaveStockMixin {

    /**
     * The target is named without a descriptor, so the handler's FeaturePlaceContext parameter
     * must match the method's single argument for the wrap to apply.
     */
    @WrapMethod(method = "m_142674_")
    private boolean bons$stockCave(FeaturePlaceContext<NoneFeatureConfiguration> context, Operation<Boolean> original) {
        return Dens.stockCave(context, original);
    }
}
