package bons.furious.mixin.cookingforblockheads_c49;

import bons.furious.patch.cookingforblockheads_c49.KitchenIndex;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the cutting board stack held by the cutting board's item provider
 * as {@link KitchenIndex.CuttingBoardStack#bons$cookingforblockheads_c49Board()}.
 */
@Mixin(targets = "net.blay09.mods.cookingforblockheads.tile.CuttingBoardBlockEntity$1", remap = false)
public interface CuttingBoardProviderStackMixin extends KitchenIndex.CuttingBoardStack {
    /**
     * The name must match the provider's cuttingBoard field as written; the override lets
     * KitchenIndex read it through CuttingBoardStack.
     */
    @Accessor("cuttingBoard")
    @Override
    net.minecraft.world.item.ItemStack bons$cookingforblockheads_c49Board();
}
