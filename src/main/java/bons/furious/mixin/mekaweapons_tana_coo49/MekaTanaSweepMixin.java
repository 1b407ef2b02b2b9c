/*
 * Makes the sweep module check in MekaWeapons' attack event also depend on the attacker's swing.
 * The module lookup still runs first. Only when it reports the module enabled and TanaSweep is
 * switched on does TanaSweep.charged decide the result, from the swing value the attacker reports
 * for 0.5F.
 */
package bons.furious.mixin.mekaweapons_tana_coo49;

import bons.furious.patch.mekaweapons_tana_coo49.TanaSweep;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import mekanism.api.providers.IModuleDataProvider;

import meranha.mekaweapons.MekaWeapons;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = MekaWeapons.class, remap = false)
public abstract class MekaTanaSweepMixin {

    /**
     * With require and allow both 1, the mixin fails to apply unless the handler has exactly one
     * isModuleEnabled call.
     */
    @WrapOperation(method = "MekaWeaponsAttackEvent",
        at = @At(value = "INVOKE", target = "Lmeranha/mekaweapons/MekaWeaponsUtils;isModuleEnabled(Lnet/minecraft/world/item/ItemStack;Lmekanism/api/providers/IModuleDataProvider;)Z"),
        require = 1, allow = 1)
    private boolean bons$sweepNeedsFullSwing(ItemStack stack, IModuleDataProvider<?> module, Operation<Boolean> original,
                                             @Local(argsOnly = true) AttackEntityEvent event) {
        boolean moduleEnabled = original.call(stack, module);
        // A disabled module or a switched-off patch returns the original answer unchanged, so this
        // wrapper can only turn true into false.
        if (!moduleEnabled || !TanaSweep.enabled) {
            return moduleEnabled;
        }
        // The sweep module only counts when the attacker's swing is charged enough.
        return TanaSweep.charged(event.getEntity().m_36403_(0.5F));
    }
}
