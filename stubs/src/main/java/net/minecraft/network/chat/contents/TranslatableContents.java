// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents, written from this mod's calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** A translated text (languages are not modelled here). */
public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** getArgs */
    public Object[] m_237523_() {
        return args;
    }

    public TranslatableContents(String key) {
        this(key, new Object[0]);
    }

    /** getKey */
    public String m_237508_() {
        return key;
    }

    public TranslatableContents(String key, String fallback, Object[] args) {
        // The fallback is dropped here, unlike Minecraft, which keeps it to show when the key has
        // no translation.
        this(key, args);
    }
}
