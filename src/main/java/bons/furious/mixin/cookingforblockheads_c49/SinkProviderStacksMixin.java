package bons.furious.mixin.cookingforblockheads_c49;

import bons.furious.patch.cookingforblockheads_c49.KitchenIndex;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the item stacks held by the sink's item provider as
 * {@link KitchenIndex.FixedStacks}.
 */
@Mixin(targets = "net.blay09.mods.cookingforblockheads.tile.SinkBlockEntity$SinkItemProvider", remap = false)
public interface SinkProviderStacksMixin extends KitchenIndex.FixedStacks {
    /**
     * Reads the sink provider's own itemStacks field by name, so KitchenIndex can treat it as
     * FixedStacks.
     */
    @Accessor("itemStacks")
    @Override
    net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> bons$cookingforblockheads_c49Stacks();
}
