// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CubeVoxelShape, written from this mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class CubeVoxelShape extends VoxelShape {
    /**
     * Built from boxes, unlike Minecraft's.
     */
    public CubeVoxelShape(List<AABB> boxes) {
        super(boxes);
    }
}
