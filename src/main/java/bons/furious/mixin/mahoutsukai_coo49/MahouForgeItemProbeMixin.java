package bons.furious.mixin.mahoutsukai_coo49;

import net.minecraftforge.common.extensions.IForgeItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/*
 * Probe: only adds an empty default method to IForgeItem.
 */
@Mixin(value = IForgeItem.class, remap = false, priority = 3000)
public interface MahouForgeItemProbeMixin {

    /**
     * A default method, so every IForgeItem implementation inherits it. It does nothing.
     */
    @Unique
    default void bons$mahoutsukaiCoo49ProbeForgeItem() { /* inert — probe only */ }
}
