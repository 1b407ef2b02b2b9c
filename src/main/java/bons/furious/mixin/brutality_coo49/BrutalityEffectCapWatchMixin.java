/*
 * Reports the target capability's miracleBlighted value to BrutalityBlight.watch after each point
 * where it can change: when its setter returns and when the capability is loaded from NBT. watch
 * receives the capability instance together with the stored value.
 */
package bons.furious.mixin.brutality_coo49;

import bons.furious.patch.brutality_coo49.BrutalityBlight;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.goo.brutality.entity.capabilities.EntityCapabilities$EntityEffectCap", remap = false)
public abstract class BrutalityEffectCapWatchMixin {
    /**
     * Shadowed so both hooks read the field as the original method left it, rather than the
     * setter's argument.
     */
    @Shadow
    private boolean miracleBlighted;

    @Inject(method = "setMiracleBlighted(Z)V", at = @At("RETURN"), require = 1, allow = 1)
    private void bons$brutalityCoo49WatchSet(boolean bl, CallbackInfo ci) {
        BrutalityBlight.watch(this, miracleBlighted);
    }

    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"), require = 1, allow = 1)
    private void bons$brutalityCoo49WatchLoad(CompoundTag nbt, CallbackInfo ci) {
        BrutalityBlight.watch(this, miracleBlighted);
    }
}
