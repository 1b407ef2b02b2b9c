package bons.furious.mixin.mahoutsukai_coo49;

import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/*
 * Probe: only adds an empty method to EnchantmentHelper.
 */
@Mixin(value = EnchantmentHelper.class, remap = false, priority = 3000)
public abstract class MahouEnchantmentHelperProbeMixin {

    /**
     * Private and never called. Applying it is this mixin's only effect on EnchantmentHelper.
     */
    @Unique
    private static void bons$mahoutsukaiCoo49ProbeEnchantmentHelper() { /* inert — probe only */ }
}
