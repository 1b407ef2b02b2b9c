/*
 * Before every call to LithostitchedTemplates.shuffle, the enabled flag is read again, so
 * switching TemplateShuffle.enabled affects the next shuffle without rebuilding any templates
 * object.
 */
package bons.furious.mixin.lithostitched_c49;

import bons.furious.patch.lithostitched_c49.TemplateShuffle;

import dev.worldgen.lithostitched.worldgen.structure.LithostitchedTemplates;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/*
 * Template shuffle: when TemplateShuffle.enabled, LithostitchedTemplates.shuffle is
 * answered by TemplateShuffle.shuffle over the same weighted entries.
 */
@Mixin(value = LithostitchedTemplates.class, remap = false)
public abstract class TemplatesShuffleMixin {

    /**
     * Shadowed so the replacement gets the very list the original method would shuffle; the
     * reference is passed on as is, without copying it here.
     */
    @Shadow
    @Final
    protected List<LithostitchedTemplates.WeightedEntry> entries;

    /**
     * Setting a return value at HEAD cancels the original, so when the flag is on the stock body
     * does not run and draws nothing from the caller's RandomSource.
     */
    @Inject(method = "shuffle", at = @At("HEAD"), cancellable = true)
    private void bons$lsShuffle(RandomSource random, CallbackInfoReturnable<List<StructurePoolElement>> cir) {
        if (TemplateShuffle.enabled) cir.setReturnValue(TemplateShuffle.shuffle(entries, random));
    }
}
