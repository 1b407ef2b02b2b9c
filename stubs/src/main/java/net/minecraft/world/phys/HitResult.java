// Stand-in for Minecraft's net.minecraft.world.phys.HitResult, written from this mod's calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    /** getType */
    public abstract Type m_6662_();

    public enum Type {
        MISS, BLOCK, ENTITY
    }

    /** getLocation */
    public abstract Vec3 m_82450_();
}
