/*
 * Intercepts the one IForgeRegistry.forEach call made while Enigmatic Legacy fills a creative tab.
 * The wrapper receives the registry and consumer that forEach would have used and returns nothing
 * itself, so the whole walk becomes whatever CreativeTabMembers.forEach does.
 */
package bons.furious.mixin.enigmaticlegacy_coo49;

import bons.furious.patch.enigmaticlegacy_coo49.CreativeTabMembers;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Consumer;

import net.minecraftforge.registries.IForgeRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Routes the registry walk in Enigmatic Legacy's onCreativeTabContents through CreativeTabMembers,
 * which decides how the consumer is applied. require = 1 fails loudly if the target is gone. */
@Mixin(targets = "com.aizistral.enigmaticlegacy.EnigmaticLegacy", remap = false)
public abstract class ElCreativeTabMembersMixin {
    /**
     * require = 1 and allow = 1 together demand exactly one matching forEach call in the target
     * method, otherwise mixin application fails.
     */
    @WrapOperation(
            method = "onCreativeTabContents(Lnet/minecraftforge/event/BuildCreativeModeTabContentsEvent;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraftforge/registries/IForgeRegistry;forEach(Ljava/util/function/Consumer;)V"
            ),
            require = 1,
            allow = 1
    )
    private void bons$enigmaticlegacyCoo49TabMembers(
            IForgeRegistry<?> registry,
            Consumer<?> consumer,
            Operation<Void> original
    ) {
        // The original walk runs only if CreativeTabMembers invokes the passed Operation with the
        // registry and consumer.
        CreativeTabMembers.forEach(registry, consumer, original);
    }
}
