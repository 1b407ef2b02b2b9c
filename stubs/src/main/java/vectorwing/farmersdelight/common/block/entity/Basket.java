// Stand-in for Farmer's Delight's vectorwing.farmersdelight.common.block.entity.Basket, written from this mod's calls.
package vectorwing.farmersdelight.common.block.entity;

import net.minecraft.world.phys.shapes.VoxelShape;

public interface Basket {
    VoxelShape getFacingCollectionArea(int facing);

    double getLevelX();

    double getLevelY();

    double getLevelZ();
}
