// Stand-in for Modular Routers' me.desht.modularrouters.block.tile.ModularRouterBlockEntity, written from this mod's calls.
package me.desht.modularrouters.block.tile;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ModularRouterBlockEntity extends BlockEntity {
    private final CompoundTag extensionData = new CompoundTag();

    public ModularRouterBlockEntity(BlockPos pos, BlockState state) {
        // Block entity type is null here; the real router passes its registered type.
        super(null, pos, state);
    }

    /** The data the router's extension modules (e.g. extruders) keep. */
    public CompoundTag getExtensionData() {
        return extensionData;
    }

    /** The router's level, which must be set. */
    public Level nonNullLevel() {
        return Objects.requireNonNull(m_58904_());
    }
}
