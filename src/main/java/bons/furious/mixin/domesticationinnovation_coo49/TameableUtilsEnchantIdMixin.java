package bons.furious.mixin.domesticationinnovation_coo49;

import bons.furious.patch.domesticationinnovation_coo49.EnchantIds;

import com.github.alexthe668.domesticationinnovation.server.entity.TameableUtils;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TameableUtils.class, remap = false)
public abstract class TameableUtilsEnchantIdMixin {

    /**
     * The id read from each enchantment tag in getEnchantLevel comes from EnchantIds.resolve,
     * which also gets the enchantment being looked up. require and allow of 1 make injection fail
     * unless exactly one call site matches.
     */
    @WrapOperation(method = "getEnchantLevel",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/item/enchantment/EnchantmentHelper;"
                            + "m_182446_(Lnet/minecraft/nbt/CompoundTag;)"
                            + "Lnet/minecraft/resources/ResourceLocation;"),
            require = 1, allow = 1)
    private static ResourceLocation bons$enchantIdForCompare(CompoundTag tag,
                                                             Operation<ResourceLocation> original,
                                                             @Local(argsOnly = true) Enchantment enchantment) {
        return EnchantIds.resolve(tag, enchantment, original);
    }
}
