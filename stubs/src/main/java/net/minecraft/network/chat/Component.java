// Stand-in for Minecraft's net.minecraft.network.chat.Component, written from this mod's calls.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    /** getContents */
    ComponentContents m_214077_();

    /** getSiblings */
    List<Component> m_7360_();

    /** visit: the contents first, then each sibling, until the consumer answers. */
    @Override
    default <T> Optional<T> m_5651_(FormattedText.ContentConsumer<T> consumer) {
        Optional<T> answer = m_214077_().m_213874_(consumer);
        if (answer.isPresent()) return answer;
        for (Component sibling : m_7360_()) {
            answer = sibling.m_5651_(consumer);
            if (answer.isPresent()) return answer;
        }
        return Optional.empty();
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key));
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new net.minecraft.network.chat.contents.LiteralContents(text));
    }

    /** The plain text: every piece in visiting order. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        m_5651_(text -> {
            out.append(text);
            return Optional.empty();
        });
        return out.toString();
    }

    class Serializer {
        /** toJson: the component's text as JSON (only literal text is written here). */
        public static String m_130703_(Component component) {
            // Only a text property holding the plain string is written; the game's serializer also
            // writes style, siblings and translation keys.
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("text", component.getString());
            return json.toString();
        }
    }
}
