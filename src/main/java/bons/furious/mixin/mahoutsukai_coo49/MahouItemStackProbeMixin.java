package bons.furious.mixin.mahoutsukai_coo49;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/*
 * Probe: only adds an empty method to ItemStack.
 */
@Mixin(value = ItemStack.class, remap = false, priority = 3000)
public abstract class MahouItemStackProbeMixin {

    /**
     * Private and never called. Applying it is this mixin's only effect on ItemStack.
     */
    @Unique
    private static void bons$mahoutsukaiCoo49ProbeItemStack() { /* inert — probe only */ }
}
