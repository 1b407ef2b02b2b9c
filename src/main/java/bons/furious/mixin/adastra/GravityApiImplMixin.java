package bons.furious.mixin.adastra;

import earth.terrarium.adastra.api.planets.Planet;
import earth.terrarium.adastra.api.planets.PlanetApi;
import earth.terrarium.adastra.common.systems.GravityApiImpl;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * Gravity of a dimension as a multiple of 9.807, read straight from its planet;
 * a dimension without a planet gets 1.
 */
@Mixin(value = GravityApiImpl.class, remap = false)
public abstract class GravityApiImplMixin
{
    @Overwrite
    public float getGravity(ResourceKey<Level> key)
    {
        Planet planet = PlanetApi.API.getPlanet(key);
        // A planet with gravity 4.9035 gives 0.5, and one with 9.807 gives 1. No planet divides
        // 9.807 by itself, which gives 1.
        return (planet != null ? planet.gravity() : 9.807f) / 9.807f;
    }
}
