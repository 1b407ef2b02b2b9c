// Stand-in for Minecraft's net.minecraft.world.level.block.RenderShape, written from this mod's calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
