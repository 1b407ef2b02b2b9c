/*
 * Gives LevelMapRelease the per-level AMWorldData map that Alex's Mobs keeps in a static field,
 * passing it once from the end of the class's static initialiser.
 */
package bons.furious.mixin.alexsmobs_coo49;

import bons.furious.patch.alexsmobs_coo49.LevelMapRelease;

import com.github.alexthe666.alexsmobs.world.AMWorldData;

import java.util.Map;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AMWorldData.class, remap = false)
public abstract class AMWorldDataReleaseMixin
{
    /**
     * The field is shadowed so the injected initialiser code reads the class's own map. Because it
     * is final, the instance passed on stays the one the class uses.
     */
    @Shadow @Final private static Map<Level, AMWorldData> dataMap;

    /** Hands the map to LevelMapRelease once the class is initialised. */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void bons$handOverWorldData(CallbackInfo ci)
    {
        // At TAIL of <clinit> the field has already been assigned, so the real map is passed
        // rather than an unset field.
        LevelMapRelease.worldData(dataMap);
    }
}
