// Stand-in for Minecraft's net.minecraft.network.chat.Component, written from this mod's calls.
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static Component m_237113_(String text) {
        return new Component() {
            @Override
            public String toString() {
                return text;
            }
        };
    }
}
