// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Beardifier, written from this mod's calls.
package net.minecraft.world.level.levelgen;

/** The density term that adapts terrain around structure pieces; world generation is engine work. */
public class Beardifier {
}
