/*
 * Wraps the single SoundHandler.playSound call inside the gun's m_7203_ method. The wrapper reads
 * that method's own Level argument and skips the sound on the server side while the gunSound
 * switch in MekaWeaponsFixes is on. In every other case it forwards the call as is.
 */
package bons.furious.mixin.mekaweapons_coo49;

import bons.furious.patch.mekaweapons_coo49.MekaWeaponsFixes;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import mekanism.common.registration.impl.SoundEventRegistryObject;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Plays the Meka-Gun shot sound on the client side only.
 *
 * <p>The {@code SoundHandler.playSound} call in {@code use} is skipped when the level is not a client
 * level.
 */
@Pseudo
@Mixin(targets = "meranha.mekaweapons.items.ItemMekaGun", remap = false)
public abstract class MekaGunSidesMixin {

    @WrapOperation(
          method = "m_7203_",
          at = @At(
                value = "INVOKE",
                target = "Lmekanism/client/sound/SoundHandler;playSound(Lmekanism/common/registration/impl/SoundEventRegistryObject;)V"
          ),
          require = 1,
          allow = 1
    )
    private void bons$gunSoundClientOnly(
          final SoundEventRegistryObject<?> sound,
          final Operation<Void> original,
          @Local(argsOnly = true) final Level level
    ) {
        // Both conditions must hold to skip. With the switch off, the sound plays on either side,
        // and on a client-side level it always plays.
        if (MekaWeaponsFixes.gunSound && !level.f_46443_) {
            // Runs on every skipped call, before the return.
            MekaWeaponsFixes.announce(
                  1,
                  "mekaweapons_gun_sound_client_only",
                  "the Meka-Gun shot sound plays on the shooter's client only"
            );
            // Returning without calling original drops the playSound call entirely; as the wrapped
            // call returns Void, nothing has to be supplied.
            return;
        }
        // Passes the same sound object through, so any other wrappers of this call still run in
        // turn.
        original.call(sound);
    }
}
