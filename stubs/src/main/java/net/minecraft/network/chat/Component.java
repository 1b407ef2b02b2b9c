// Stand-in for Minecraft's net.minecraft.network.chat.Component, written from this mod's calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** getContents */
    ComponentContents m_214077_();

    /** getSiblings */
    List<Component> m_7360_();
}
