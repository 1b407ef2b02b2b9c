// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    /**
     * Both lists stay empty, since load reads nothing here, while Minecraft's load fills palettes
     * and entities from the tag.
     */
    private final List<Palette> f_74482_ = new ArrayList<>();
    private final List<StructureEntityInfo> f_74483_ = new ArrayList<>();

    /** load: reads palettes and entities from the tag (NBT reading is not modelled here). */
    public void m_246595_(HolderGetter<Block> getter, CompoundTag tag) {
    }

    public static final class Palette {
        private final List<StructureBlockInfo> f_74645_ = new ArrayList<>();
    }

    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {
    }

    public static class StructureEntityInfo {
        public final BlockPos f_74684_;

        public StructureEntityInfo(BlockPos blockPos) {
            this.f_74684_ = blockPos;
        }
    }
}
