/*
 * Brackets the living visibility event handler with StealthMemo calls. begin runs at the handler's
 * head with the event, each run of the wrapped item modifier lookup inside it goes through
 * StealthMemo.modifiers, and end runs as it returns. Because all three hooks target one handler
 * descriptor, within a single run the begin, lookup and end calls come in that order.
 */
package bons.furious.mixin.opposing_force_coo49;

import bons.furious.patch.opposing_force_coo49.StealthMemo;

import com.google.common.collect.Multimap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.unusualmodding.opposing_force.events.ForgeEvents", remap = false)
public abstract class StealthVisibilityMemoMixin {

    /**
     * Shared by all three injectors; each has require = 1, so if this handler's signature no
     * longer matches, all of them fail to apply together.
     */
    private static final String HANDLER =
        "onLivingVisibility(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingVisibilityEvent;)V";

    @Inject(method = HANDLER, at = @At("HEAD"), require = 1, allow = 1)
    private static void bons$opposingForceCoo49Begin(LivingEvent.LivingVisibilityEvent event,
                                                     CallbackInfo callback) {
        StealthMemo.begin(event);
    }

    @WrapOperation(
        method = HANDLER,
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;m_41638_(Lnet/minecraft/world/entity/EquipmentSlot;)Lcom/google/common/collect/Multimap;"),
        require = 1,
        allow = 1)
    private static Multimap bons$opposingForceCoo49Modifiers(ItemStack stack, EquipmentSlot slot,
                                                             Operation<Multimap> original) {
        return StealthMemo.modifiers(stack, slot, original);
    }

    /**
     * A RETURN injection runs before each normal return, not when the handler exits by throwing,
     * so end is skipped in that case.
     */
    @Inject(method = HANDLER, at = @At("RETURN"), require = 1, allow = 1)
    private static void bons$opposingForceCoo49End(LivingEvent.LivingVisibilityEvent event,
                                                   CallbackInfo callback) {
        StealthMemo.end();
    }
}
