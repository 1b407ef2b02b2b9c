// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public interface StructurePieceType {
    /** load */
    StructurePiece m_214039_(StructurePieceSerializationContext context, CompoundTag tag);

    interface ContextlessType extends StructurePieceType {
        /** load */
        StructurePiece m_214042_(CompoundTag tag);

        @Override
        default StructurePiece m_214039_(StructurePieceSerializationContext context, CompoundTag tag) {
            return m_214042_(tag);
        }
    }
}
