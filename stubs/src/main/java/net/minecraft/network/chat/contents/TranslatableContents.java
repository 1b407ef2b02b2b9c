// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents, written from this mod's calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private final String key;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
    }

    /** getKey */
    public String m_237508_() {
        return key;
    }
}
