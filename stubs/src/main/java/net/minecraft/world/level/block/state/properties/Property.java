// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property, written from this mod's calls.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
}
