// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen, written from this mod's calls.
package net.minecraft.client.gui.screens;

public abstract class Screen {

    /** hasControlDown: the stand-in has no keyboard. */
    public static boolean m_96637_() {
        return false;
    }
}
