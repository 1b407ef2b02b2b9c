/*
 * Routes every call to the target mod's player tick handler through PlayerTickPhase.onPlayerTick,
 * which receives the event together with the original handler as an Operation. The original body
 * runs only if that method calls the Operation.
 */
package bons.furious.mixin.bomd_c49;

import bons.furious.patch.bomd_c49.PlayerTickPhase;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "com.cerbon.bosses_of_mass_destruction.event.ForgeEvents", remap = false)
public abstract class PlayerTickPhaseMixin {
    @WrapMethod(method = "onPlayerTick(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V", remap = false)
    private static void bons$endPhaseOnly(TickEvent.PlayerTickEvent event, Operation<Void> original) {
        PlayerTickPhase.onPlayerTick(event, original);
    }
}
