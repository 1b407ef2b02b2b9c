/*
 * Wraps the ITag.contains call inside EffectSyncEvents.tracked, handing the tag, the effect and
 * the original operation to TrackedEffects.contains, whose boolean replaces the membership test.
 */
package bons.furious.mixin.l2library_effects_c49;

import bons.furious.patch.l2library_effects_c49.TrackedEffects;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.xkmc.l2library.init.events.EffectSyncEvents;

import net.minecraftforge.registries.tags.ITag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Routes the tag lookup in EffectSyncEvents.tracked() through TrackedEffects.
@Mixin(value = EffectSyncEvents.class, remap = false)
public abstract class TrackedEffectMemoMixin {

    /**
     * Because the original call arrives as an Operation, TrackedEffects can still run the stock
     * contains; exactly one matching call must be found.
     */
    @WrapOperation(method = "tracked(Lnet/minecraft/world/effect/MobEffect;)Z", at = @At(value = "INVOKE", target = "Lnet/minecraftforge/registries/tags/ITag;contains(Ljava/lang/Object;)Z"), require = 1, allow = 1)
    private static boolean bons$trackedTag(ITag tag, Object effect, Operation<Boolean> original) {
        return TrackedEffects.contains(tag, effect, original);
    }
}
