// Stand-in for Minecraft's net.minecraft.tags.TagKey, written from this mod's calls.
package net.minecraft.tags;

public final class TagKey<T> {
}
