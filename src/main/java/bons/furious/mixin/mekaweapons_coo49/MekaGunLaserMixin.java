/*
 * Cuts off the Meka-Gun's fireLaser at its entry on the client side while the gunLaser switch in
 * MekaWeaponsFixes is on. Otherwise the method runs unchanged. The switch is shared state read on
 * every call.
 */
package bons.furious.mixin.mekaweapons_coo49;

import bons.furious.patch.mekaweapons_coo49.MekaWeaponsFixes;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs the Meka-Gun laser trace on the server only.
 *
 * <p>On the client the trace is cancelled and the far end of the beam is returned.
 */
@Pseudo
@Mixin(targets = "meranha.mekaweapons.items.ItemMekaGun", remap = false)
public abstract class MekaGunLaserMixin {

    /**
     * Injecting at HEAD with cancellable = true lets the handler end fireLaser before any of its
     * body runs. With require = 1, loading fails if the method cannot be matched. The handler's
     * parameters mirror fireLaser's arguments, and the callback's Vec3 matches its return type.
     */
    @Inject(
          method = "fireLaser",
          at = @At("HEAD"),
          cancellable = true,
          require = 1
    )
    private void bons$gunLaserServerOnly(
          final Level level,
          final ItemStack stack,
          final Player player,
          final Vec3 start,
          final Vec3 maxEnd,
          final CallbackInfoReturnable<Vec3> cir
    ) {
        // This early return leaves the trace untouched whenever the switch is off or the level is
        // server-side.
        if (!MekaWeaponsFixes.gunLaser || !level.f_46443_) {
            return;
        }
        // Called on every client-side cancellation, before the return value is set.
        MekaWeaponsFixes.announce(
              2,
              "mekaweapons_gun_laser_server_only",
              "the Meka-Gun laser hits on the server only"
        );
        // Setting a return value on a cancellable callback cancels the method, so the caller gets
        // maxEnd unchanged.
        cir.setReturnValue(maxEnd);
    }
}
