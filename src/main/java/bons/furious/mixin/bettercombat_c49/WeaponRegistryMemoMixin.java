/*
 * Wraps WeaponRegistry's static attribute lookup so each call for a stack goes through WeaponMemo,
 * which also receives the original lookup as an Operation to call when it needs a fresh value.
 * Each register call and each decodeRegistry call bumps the memo. The three hooks keep no state of
 * their own and rely only on WeaponMemo's static state.
 */
package bons.furious.mixin.bettercombat_c49;

import bons.furious.patch.bettercombat_c49.WeaponMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes Better Combat's attribute lookup through WeaponMemo; registering or decoding the registry
 * bumps the memo so stale entries are not served.
 */
@Mixin(value = WeaponRegistry.class, remap = false)
public abstract class WeaponRegistryMemoMixin {

    @WrapMethod(method = "getAttributes(Lnet/minecraft/world/item/ItemStack;)Lnet/bettercombat/api/WeaponAttributes;")
    private static WeaponAttributes bons$bcAttributes(ItemStack stack, Operation<WeaponAttributes> original) {
        return WeaponMemo.attributes(stack, original);
    }

    /**
     * The memo is bumped twice per register call, once before the registry changes and once after
     * it.
     */
    @Inject(method = "register", at = {@At("HEAD"), @At("RETURN")})
    private static void bons$bcRegistered(ResourceLocation item, WeaponAttributes attributes, CallbackInfo ci) {
        WeaponMemo.bump();
    }

    @Inject(method = "decodeRegistry", at = @At("RETURN"))
    private static void bons$bcDecoded(FriendlyByteBuf buffer, CallbackInfo ci) {
        WeaponMemo.bump();
    }
}
