// Stand-in for Minecraft's net.minecraft.network.chat.contents.KeybindContents, written from this mod's calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** A key's name as the player's key mapping shows it (key mappings are not modelled here). */
public class KeybindContents implements ComponentContents {
    /**
     * Visits no text here; the game visits the key's name.
     */
    private final String name;

    public KeybindContents(String name) {
        this.name = name;
    }
}
