/*
 * Replaces the registry's isIncapacitated body so the answer comes from IncapacitatedSnapshot,
 * given the entity and the registry's effect set. It also calls publish with that set each time
 * register returns.
 */
package bons.furious.mixin.simplyswords_coo49;

import bons.furious.patch.simplyswords_coo49.IncapacitatedSnapshot;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.sweenus.simplyswords.api.IncapacitatingStatusEffectRegistry;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Answers isIncapacitated through IncapacitatedSnapshot and republishes the snapshot whenever an effect is registered. */
@Mixin(value = IncapacitatingStatusEffectRegistry.class, remap = false)
public abstract class IncapacitatedRegistryMixin {

    @Shadow
    @Final
    private static Set<ResourceLocation> EFFECTS;

    @Overwrite
    public static boolean isIncapacitated(final LivingEntity entity) {
        // Overwrite replaces the whole original body; the live EFFECTS set is passed along with
        // the entity.
        return IncapacitatedSnapshot.isIncapacitated(entity, EFFECTS);
    }

    @Inject(method = "register", at = @At("RETURN"))
    private static void bons$republishIncapacitating(final ResourceLocation effect, final CallbackInfo ci) {
        // Injected at RETURN, so publish sees EFFECTS in the state register leaves it.
        IncapacitatedSnapshot.publish(EFFECTS);
    }
}
