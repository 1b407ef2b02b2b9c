// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult, written from this mod's calls.
package net.minecraft.world.phys;

public class BlockHitResult {
    private final Vec3 location;

    public BlockHitResult(Vec3 location) {
        this.location = location;
    }

    /** getLocation */
    public Vec3 m_82450_() {
        return location;
    }

    private net.minecraft.core.Direction direction;
    private net.minecraft.core.BlockPos blockPos;
    private boolean inside;
    private boolean miss;

    public BlockHitResult(Vec3 location, net.minecraft.core.Direction direction, net.minecraft.core.BlockPos blockPos, boolean inside) {
        this(location);
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    /** miss */
    public static BlockHitResult m_82426_(Vec3 location, net.minecraft.core.Direction direction, net.minecraft.core.BlockPos blockPos) {
        BlockHitResult result = new BlockHitResult(location, direction, blockPos, false);
        result.miss = true;
        return result;
    }

    /** getType */
    public HitResult.Type m_6662_() {
        return miss ? HitResult.Type.MISS : HitResult.Type.BLOCK;
    }

    /** getDirection */
    public net.minecraft.core.Direction m_82434_() {
        return direction;
    }

    /** getBlockPos */
    public net.minecraft.core.BlockPos m_82425_() {
        return blockPos;
    }

    /** isInside */
    public boolean m_82436_() {
        return inside;
    }
}
