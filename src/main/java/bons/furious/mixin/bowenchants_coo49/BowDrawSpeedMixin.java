/*
 * Runs after the target mod's draw speed adjustment returns. When BowFixes.drawSpeedOff reports
 * the stack, it replaces the adjusted value with the event's own duration, so the adjustment has
 * no effect; otherwise the mod's result is kept.
 */
package bons.furious.mixin.bowenchants_coo49;

import bons.furious.patch.bowenchants_coo49.BowFixes;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.doug.bowenchants.events.BowEnchantsEvents", remap = false)
public abstract class BowDrawSpeedMixin {
    @Inject(method = "applyDrawSpeedAdjustment(Lnet/minecraftforge/event/entity/living/LivingEntityUseItemEvent$Tick;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)I", at = @At("RETURN"), cancellable = true)
    private static void bons$bowenchants_coo49DrawSpeed(LivingEntityUseItemEvent.Tick event, Player player, ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        // Because the hook is at RETURN, the mod's computation still runs and only its returned
        // int is overwritten.
        if (BowFixes.drawSpeedOff(stack)) cir.setReturnValue(event.getDuration());
    }
}
