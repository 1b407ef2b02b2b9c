// Stand-in for Minecraft's net.minecraft.world.entity.Pose, written from this mod's calls.
package net.minecraft.world.entity;

/**
 * Has only STANDING, unlike Minecraft's full set of poses.
 */
public enum Pose {
    STANDING
}
