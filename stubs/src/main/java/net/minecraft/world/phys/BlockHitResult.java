// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult, written from this mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Vec3 location;

    /**
     * Minecraft has no location-only constructor; here direction and position stay null and the
     * result counts as a block hit.
     */
    public BlockHitResult(Vec3 location) {
        this.location = location;
    }

    /** getLocation */
    public Vec3 m_82450_() {
        return location;
    }

    private Direction direction;
    private BlockPos blockPos;
    private boolean miss;

    /** miss: the line reached the location without hitting the block at the position */
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos) {
        BlockHitResult result = new BlockHitResult(location);
        result.direction = direction;
        result.blockPos = pos;
        result.miss = true;
        return result;
    }

    @Override
    public HitResult.Type m_6662_() {
        return miss ? HitResult.Type.MISS : HitResult.Type.BLOCK;
    }

    /** getBlockPos */
    public BlockPos m_82425_() {
        return blockPos;
    }

    private boolean inside;

    public BlockHitResult(Vec3 location, net.minecraft.core.Direction direction, net.minecraft.core.BlockPos blockPos, boolean inside) {
        this(location);
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    /** getDirection */
    public net.minecraft.core.Direction m_82434_() {
        return direction;
    }

    /** isInside */
    public boolean m_82436_() {
        return inside;
    }
}
