// Stand-in for Minecraft's net.minecraft.network.chat.TextColor, written from this mod's calls.
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    /** getValue */
    public int m_131265_() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TextColor c && value == c.value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
