// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText, written from this mod's calls.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** visit: hands each piece of text to the consumer until it answers. */
    <T> Optional<T> m_5651_(ContentConsumer<T> consumer);

    interface ContentConsumer<T> {
        /** accept */
        Optional<T> m_130809_(String text);
    }
}
