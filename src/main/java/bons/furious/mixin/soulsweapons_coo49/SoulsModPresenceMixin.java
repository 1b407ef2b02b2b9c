/*
 * Wraps the weapon utility's two mod-presence checks, one taking a mod ID and one taking none.
 * Each call is handed, with its original Operation, to SoulsModPresence, and whatever that returns
 * becomes the check's result.
 */
package bons.furious.mixin.soulsweapons_coo49;

import bons.furious.patch.soulsweapons_coo49.SoulsModPresence;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "net.soulsweaponry.util.WeaponUtil", remap = false)
public abstract class SoulsModPresenceMixin {
    @WrapMethod(method = "isModLoaded(Ljava/lang/String;)Z", remap = false)
    private static boolean bons$soulsweaponsCoo49ModLoaded(final String modId,
                                                           final Operation<Boolean> original) {
        return SoulsModPresence.isModLoaded(modId, original);
    }

    @WrapMethod(method = "isFightModLoaded()Z", remap = false)
    private static boolean bons$soulsweaponsCoo49FightModLoaded(final Operation<Boolean> original) {
        // This check takes no mod ID, so only the original Operation is passed on.
        return SoulsModPresence.isFightModLoaded(original);
    }
}
