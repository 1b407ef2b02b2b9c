// Stand-in for Minecraft's net.minecraft.client.Options, written from this mod's calls.
package net.minecraft.client;

public class Options {
    /** advancedItemTooltips */
    public boolean f_92125_;
}
