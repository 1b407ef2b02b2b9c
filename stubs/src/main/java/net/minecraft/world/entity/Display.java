// Stand-in for Minecraft's net.minecraft.world.entity.Display, written from this mod's calls.
package net.minecraft.world.entity;

public abstract class Display extends Entity {
    public static class TextDisplay extends Display {
    }
}
