// Stand-in for Minecraft's net.minecraft.advancements.Advancement, written from this mod's calls.
package net.minecraft.advancements;

public class Advancement {
}
