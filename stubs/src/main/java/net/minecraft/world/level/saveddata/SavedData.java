// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData, written from this mod's calls.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
