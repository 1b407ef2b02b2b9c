// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap, written from this mod's calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        /**
         * Three of Minecraft's six heightmap types; WORLD_SURFACE, OCEAN_FLOOR and MOTION_BLOCKING
         * are absent.
         */
        MOTION_BLOCKING_NO_LEAVES, WORLD_SURFACE_WG, OCEAN_FLOOR_WG
    }
}
