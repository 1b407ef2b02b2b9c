// Stand-in for Minecraft's net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BlockEntity {
    /** lootTable */
    protected ResourceLocation f_59605_;
    /** lootTableSeed */
    protected long f_59606_;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** setLootTable */
    public void m_59626_(ResourceLocation table, long seed) {
        this.f_59605_ = table;
        this.f_59606_ = seed;
    }
}
