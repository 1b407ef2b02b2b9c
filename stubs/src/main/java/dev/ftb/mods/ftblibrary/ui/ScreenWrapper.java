// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.ui.ScreenWrapper, written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import net.minecraft.client.gui.screens.Screen;

public class ScreenWrapper extends Screen {
    private final Object gui;

    public ScreenWrapper(Object gui) {
        this.gui = gui;
    }

    public Object getGui() {
        return gui;
    }
}
