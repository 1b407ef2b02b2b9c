// Stand-in for Xaero's World Map's xaero.map.gui.GuiMap, written from this mod's calls.
package xaero.map.gui;

import net.minecraft.client.gui.screens.Screen;

public class GuiMap extends Screen {
}
