/*
 * Makes the CommonProxy.speedUp() call inside ServerHandler.tickCheck depend on
 * MahouStaffClient.speedUp. The condition is given the player tick event that tickCheck itself
 * received.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import bons.furious.patch.mahoutsukai_coo49.MahouStaffClient;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import stepsword.mahoutsukai.proxy.CommonProxy;

/*
 * ServerHandler.tickCheck calls CommonProxy.speedUp(); the call only runs when
 * MahouStaffClient.speedUp(event) allows it.
 */
@Mixin(targets = "stepsword.mahoutsukai.handlers.ServerHandler", remap = false)
public abstract class MahouStaffSensitivityMixin {

    /**
     * WrapWithCondition supplies the call's receiver and then tickCheck's event parameter;
     * returning false skips only the speedUp call, and the rest of tickCheck still runs.
     */
    @WrapWithCondition(method = "tickCheck(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                       at = @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/proxy/CommonProxy;speedUp()V"),
                       require = 1, allow = 1)
    private boolean bons$mahoutsukaiCoo49StaffSpeedUp(CommonProxy proxy, TickEvent.PlayerTickEvent event) {
        // The proxy instance is available here but not passed on; the decision rests on the event
        // alone.
        return MahouStaffClient.speedUp(event);
    }
}
