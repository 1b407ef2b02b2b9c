// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents, written from this mod's calls.
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    /** EMPTY */
    ComponentContents f_237124_ = new ComponentContents() {
    };

    /** visit: contents without text of their own hand nothing over. */
    default <T> Optional<T> m_213874_(FormattedText.ContentConsumer<T> consumer) {
        return Optional.empty();
    }
}
