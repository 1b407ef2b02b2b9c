package bons.furious.mixin.mekaweapons_coo49;

import bons.furious.patch.mekaweapons_coo49.MekaWeaponsFixes;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import meranha.mekaweapons.items.ItemMekaBow;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Meka-Bow arrows take their modules from the Meka-Bow the player is using rather than from the main
 * hand item.
 *
 * <p>When the item in use is not a Meka-Bow, the original main hand lookup runs untouched.
 */
@Mixin(value = ItemMekaBow.class, remap = false)
public abstract class MekaBowOffhandArrowMixin {

    /**
     * Exactly one m_21205_ call in customArrow must match. Any other count stops the mixin from
     * applying, so a changed target method shows up at load.
     */
    @WrapOperation(
          method = "customArrow",
          at = @At(
                value = "INVOKE",
                target = "Lnet/minecraft/world/entity/player/Player;m_21205_()Lnet/minecraft/world/item/ItemStack;"
          ),
          require = 1,
          allow = 1
    )
    private ItemStack bons$bowInUse(final Player player, final Operation<ItemStack> original) {
        if (MekaWeaponsFixes.bowOffhand) {
            final ItemStack inUse = player.m_21211_();
            // An empty or non-Meka-Bow stack falls through to the original lookup.
            if (inUse.m_41720_() instanceof ItemMekaBow) {
                MekaWeaponsFixes.announce(
                      4,
                      "mekaweapons_bow_offhand_arrow",
                      "Meka-Bow arrows take the modules of the bow that shot them"
                );
                // Only this one call site sees the in-use stack. Every other m_21205_ call in the
                // bow is unchanged.
                return inUse;
            }
        }
        return original.call(player);
    }
}
