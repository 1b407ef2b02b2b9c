/*
 * Checks that the gravity mixin gives a dimension its planet's gravity as a fraction of Earth's,
 * and exactly 1 for a dimension with no planet registered. PlanetApi.PLANETS is a static map, so
 * unload clears it after each test to keep registered planets from leaking into the next one.
 */
package bons.furious.patch.adastra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.mixin.adastra.GravityApiImplMixin;

import earth.terrarium.adastra.api.planets.Planet;
import earth.terrarium.adastra.api.planets.PlanetApi;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GravityTest {
    static ResourceKey<Level> dimension(String path) {
        return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("ad_astra", path));
    }

    @AfterEach
    void unload() {
        PlanetApi.PLANETS.clear();
    }

    @Test
    void aDimensionsGravityIsItsPlanetsOverEarthsAndOneWithoutAPlanet() {
        ResourceKey<Level> moon = dimension("moon");
        PlanetApi.PLANETS.put(moon, new Planet(4.9035f));
        GravityApiImplMixin gravity = new GravityApiImplMixin() {
        };
        // The expected 0.5 means the planet's 4.9035 is divided by an Earth value of 9.807; the
        // assertion allows an error of 1e-6.
        assertEquals(0.5f, gravity.getGravity(moon), 1e-6f);
        // No planet is put under earth_orbit, so the lookup misses and the default of 1 is
        // expected exactly.
        assertEquals(1f, gravity.getGravity(dimension("earth_orbit")));
    }
}
