package bons.furious.mixin.arseng_coo49;

import bons.furious.patch.arseng_coo49.ArsEngRelays;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Skips the second {@code addCapability} in ArsEng's capability attach when
 * {@link ArsEngRelays#skipInvWrapper} says the inventory wrapper is not needed.
 *
 * <p>{@code require = 1} fails loudly if the second {@code addCapability} call can no
 * longer be found.
 */
@Mixin(targets = "gripe._90.arseng.definition.ArsEngCapabilities", remap = false)
public abstract class ArsEngInvWrapperGateMixin {

    /**
     * ordinal = 1 selects the second addCapability call in attach. If ArsEng reorders those calls,
     * this gates a different capability, and require cannot notice because a match still exists.
     */
    @WrapOperation(
            method = "attach(Lnet/minecraftforge/event/AttachCapabilitiesEvent;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraftforge/event/AttachCapabilitiesEvent;addCapability(Lnet/minecraft/resources/ResourceLocation;Lnet/minecraftforge/common/capabilities/ICapabilityProvider;)V", ordinal = 1),
            require = 1,
            allow = 1
    )
    private static void bons$arsengInvWrapperGate(
            AttachCapabilitiesEvent<?> event,
            ResourceLocation name,
            ICapabilityProvider provider,
            Operation<Void> original
    ) {
        // Returning here skips only the registration; the name and provider were already evaluated
        // by the caller and are simply not attached.
        if (ArsEngRelays.skipInvWrapper(event)) {
            return;
        }
        original.call(event, name, provider);
    }
}
