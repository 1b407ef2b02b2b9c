// Stand-in for Forge's net.minecraftforge.client.event.ScreenEvent, written from this mod's calls.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    /** A screen is about to open in place of the current one. */
    public static class Opening extends ScreenEvent {
        private final Screen newScreen;

        public Opening(Screen currentScreen, Screen newScreen) {
            // Drops the current screen, unlike Forge, which keeps and returns it.
            this.newScreen = newScreen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }
    }
}
