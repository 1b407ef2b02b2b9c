// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder, written from this mod's calls.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7D;

    /** getDistanceToBorder: the distance from the point to the nearest edge of the square border. */
    public double m_61941_(double x, double z) {
        double half = size / 2.0D;
        double toX = Math.min(x - (centerX - half), (centerX + half) - x);
        double toZ = Math.min(z - (centerZ - half), (centerZ + half) - z);
        return Math.min(toX, toZ);
    }
}
