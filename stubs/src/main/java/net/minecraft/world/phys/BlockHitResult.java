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
}
