// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult, written from this mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Vec3 location;

    public BlockHitResult(Vec3 location) {
        this.location = location;
    }

    /** getLocation */
    public Vec3 m_82450_() {
        return location;
    }

    private Direction direction;
    private BlockPos blockPos;

    /** miss: a result that hit nothing, at the ray's end. */
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos) {
        BlockHitResult result = new BlockHitResult(location);
        result.direction = direction;
        result.blockPos = pos;
        return result;
    }

    /** getBlockPos */
    public BlockPos m_82425_() {
        return blockPos;
    }
}
