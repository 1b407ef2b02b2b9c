// Stand-in for Minecraft's net.minecraft.world.phys.shapes.SliceShape, written from this mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class SliceShape extends VoxelShape {
    /**
     * Built from boxes, unlike Minecraft's.
     */
    public SliceShape(List<AABB> boxes) {
        super(boxes);
    }
}
