// Stand-in for Minecraft's net.minecraft.world.level.EmptyBlockGetter, written from this mod's calls.
package net.minecraft.world.level;

public enum EmptyBlockGetter implements BlockGetter {
    INSTANCE
}
