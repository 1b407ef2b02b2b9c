// Stand-in for Minecraft's net.minecraft.client.renderer.FogRenderer, written from this mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.phys.Vec3;

public class FogRenderer {
    /** setupColor: the fog colour blended from the biomes around the camera (fog state is rendering: nothing kept here). */
    public static void m_109018_(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorldAmount) {
        // Samples at the origin rather than around the camera and sets no fog colour, unlike
        // Minecraft.
        CubicSampler.m_130038_(new Vec3(0, 0, 0), new CubicSampler.Vec3Fetcher() {
        });
    }
}
