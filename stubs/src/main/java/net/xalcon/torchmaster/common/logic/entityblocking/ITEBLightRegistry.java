// Stand-in for Torchmaster's net.xalcon.torchmaster.common.logic.entityblocking.ITEBLightRegistry, written from this mod's calls.
package net.xalcon.torchmaster.common.logic.entityblocking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public interface ITEBLightRegistry {
    /** Whether a light of the level blocks the entity at the position. */
    boolean shouldBlockEntity(Entity entity, BlockPos pos);
}
