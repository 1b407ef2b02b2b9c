/*
 * Uses MixinSquared to wrap the call to BiomePlaylist.getCreativeMusic that sits inside another
 * mixin's updateCreativeMusic handler on Minecraft. The wrapped call is handed to
 * TimmCreativePlaylist.creativeMusic together with the client instance and the random source, and
 * whatever Music that returns replaces the original result.
 */
package bons.furious.mixin.timm_c49;

import bons.furious.patch.timm_c49.TimmCreativePlaylist;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;
import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Priority 1500 is above the default 1000, and Mixin applies lower priorities first, so the
 * handler being targeted is already merged when this mixin runs.
 */
@Mixin(value = Minecraft.class, priority = 1500, remap = false)
public abstract class TimmCreativeBiomeMixin {
    // MixinSquared: wraps the creative music lookup inside TimM's own handler.
    @TargetHandler(mixin = "com.github.charlyb01.timm.mixin.MinecraftMixin",
            name = "updateCreativeMusic")
    @WrapOperation(method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE",
                    target = "Lcom/github/charlyb01/timm/music/BiomePlaylist;"
                            + "getCreativeMusic(Lnet/minecraft/util/RandomSource;)"
                            + "Lnet/minecraft/sounds/Music;"),
            expect = 0, allow = 1, require = 0)
    private Music bons$timmC49CreativeBiome(RandomSource random,
                                            Operation<Music> original) {
        // The double cast is needed because the mixin class does not extend Minecraft; at runtime
        // this is the Minecraft instance.
        return TimmCreativePlaylist.creativeMusic((Minecraft) (Object) this,
                random, original);
    }
}
