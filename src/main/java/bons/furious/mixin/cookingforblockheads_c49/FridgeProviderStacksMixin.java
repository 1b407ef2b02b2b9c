package bons.furious.mixin.cookingforblockheads_c49;

import bons.furious.patch.cookingforblockheads_c49.KitchenIndex;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the snow and ice stacks held by the fridge's item provider as
 * {@link KitchenIndex.FridgeStacks}.
 */
@Mixin(targets = "net.blay09.mods.cookingforblockheads.tile.FridgeBlockEntity$2", remap = false)
public interface FridgeProviderStacksMixin extends KitchenIndex.FridgeStacks {
    /**
     * Both accessors read fields of the fridge provider by exact name, and KitchenIndex sees them
     * only through FridgeStacks.
     */
    @Accessor("snowStack")
    @Override
    net.minecraft.world.item.ItemStack bons$cookingforblockheads_c49Snow();

    @Accessor("iceStack")
    @Override
    net.minecraft.world.item.ItemStack bons$cookingforblockheads_c49Ice();
}
