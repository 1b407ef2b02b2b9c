// Stand-in for Create's com.simibubi.create.foundation.blockEntity.SmartBlockEntity, written from this mod's calls.
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SmartBlockEntity extends BlockEntity {
    private final List<BlockEntityBehaviour> behaviours = new ArrayList<>();

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Always empty in this stub, unlike Create, whose constructor fills the behaviours from
     * addBehaviours.
     */
    public Collection<BlockEntityBehaviour> getAllBehaviours() {
        return behaviours;
    }
}
