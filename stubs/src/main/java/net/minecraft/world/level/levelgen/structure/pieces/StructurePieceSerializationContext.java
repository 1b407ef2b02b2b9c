// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure.pieces;

/**
 * Empty; Minecraft's is a record of managers.
 */
public class StructurePieceSerializationContext {
}
