package bons.furious.mixin.mahoutsukai_coo49;

import net.minecraftforge.common.extensions.IForgeItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/*
 * Probe: only adds an empty default method to IForgeItemStack.
 */
@Mixin(value = IForgeItemStack.class, remap = false, priority = 3000)
public interface MahouForgeItemStackProbeMixin {

    /**
     * A default method, so every IForgeItemStack implementation inherits it. It does nothing.
     */
    @Unique
    default void bons$mahoutsukaiCoo49ProbeForgeItemStack() { /* inert — probe only */ }
}
