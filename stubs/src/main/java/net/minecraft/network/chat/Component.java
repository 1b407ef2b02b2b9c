// Stand-in for Minecraft's net.minecraft.network.chat.Component, written from this mod's calls.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    /** getContents */
    ComponentContents m_214077_();

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key));
    }
}
