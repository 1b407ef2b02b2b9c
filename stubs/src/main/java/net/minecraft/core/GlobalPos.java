// Stand-in for Minecraft's net.minecraft.core.GlobalPos, written from this mod's calls.
package net.minecraft.core;

public final class GlobalPos {
}
