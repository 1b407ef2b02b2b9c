/*
 * Replaces the boolean from the Level call inside onClientAttackEntity with
 * BscSpells.sendHitSwing's return, so the handler's branch follows BscSpells.
 */
package bons.furious.mixin.betterspellcasting_coo49;

import bons.furious.patch.betterspellcasting_coo49.BscSpells;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Passes the client-side check in onClientAttackEntity through BscSpells. */
@Mixin(targets = "net.kayn.better_spellcasting.event.AttackSpellHandler", remap = false)
public abstract class BscSwingPacketMixin {

    /**
     * require and allow of 1 stop the mixin from applying unless exactly one such call exists in
     * the method.
     */
    @ModifyExpressionValue(method = "onClientAttackEntity(Lnet/minecraftforge/event/entity/player/AttackEntityEvent;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_5776_()Z"),
            require = 1, allow = 1)
    private static boolean bons$betterspellcastingCoo49HitSwingPacket(boolean clientSide) {
        return BscSpells.sendHitSwing(clientSide);
    }
}
