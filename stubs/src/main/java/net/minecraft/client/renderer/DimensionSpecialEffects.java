// Stand-in for Minecraft's net.minecraft.client.renderer.DimensionSpecialEffects, written from this mod's calls.
package net.minecraft.client.renderer;

public abstract class DimensionSpecialEffects {
    public static class OverworldEffects extends DimensionSpecialEffects {
    }

    public static class NetherEffects extends DimensionSpecialEffects {
    }

    public static class EndEffects extends DimensionSpecialEffects {
    }
}
