// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureType, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

public interface StructureType<S extends Structure> {
    /** codec */
    Codec<S> m_214085_();
}
