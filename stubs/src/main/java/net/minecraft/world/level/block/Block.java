// Stand-in for Minecraft's net.minecraft.world.level.block.Block, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.item.Item;

/**
 * dynamicShape is never set here, so hasDynamicShape always gives false, whereas Minecraft takes
 * it from the block's properties.
 */
public class Block extends net.minecraft.world.level.block.state.BlockBehaviour {
    private boolean dynamicShape;

    /** hasDynamicShape */
    public boolean m_49967_() {
        return dynamicShape;
    }

    /** builtInRegistryHolder */
    private final Holder.Reference<Block> f_204318_ = new Holder.Reference<>(null, this);
    /** defaultBlockState: air for the air blocks */
    private final BlockState f_49792_ = new BlockState(this, this instanceof AirBlock);

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return f_49792_;
    }

    /** builtInRegistryHolder */
    public Holder.Reference<Block> m_204297_() {
        return f_204318_;
    }

    private BlockState defaultBlockState;


    /** byItem: the block an item places; items that place none give air. */
    public static Block m_49814_(Item item) {
        // Every item gives air here, even one that places a block; Minecraft returns the block of
        // a block item.
        return Blocks.f_50016_;
    }

    /** withPropertiesOf: this block's default state (the stand-in's states carry no properties to copy). */
    public BlockState m_152465_(BlockState state) {
        return m_49966_();
    }
}
