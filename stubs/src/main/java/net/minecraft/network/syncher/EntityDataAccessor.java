// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor, written from this mod's calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
