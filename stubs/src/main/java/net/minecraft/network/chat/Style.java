// Stand-in for Minecraft's net.minecraft.network.chat.Style, written from this mod's calls.
// An immutable set of text attributes; withColor gives a new style.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Flags are plain booleans here, so none can be unset; Minecraft keeps unset apart from false for
 * inheriting.
 */
public class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, false, false, false, false, false, null, null, null, null);

    private final TextColor color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final boolean strikethrough;
    private final boolean obfuscated;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private final String insertion;
    private final ResourceLocation font;

    Style(TextColor color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated,
          ClickEvent clickEvent, HoverEvent hoverEvent, String insertion, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    /** getColor */
    public TextColor m_131135_() {
        return color;
    }

    /** isBold */
    public boolean m_131154_() {
        return bold;
    }

    /** isItalic */
    public boolean m_131161_() {
        return italic;
    }

    /** isStrikethrough */
    public boolean m_131168_() {
        return strikethrough;
    }

    /** isUnderlined */
    public boolean m_131171_() {
        return underlined;
    }

    /** isObfuscated */
    public boolean m_131176_() {
        return obfuscated;
    }

    /** getClickEvent */
    public ClickEvent m_131182_() {
        return clickEvent;
    }

    /** getHoverEvent */
    public HoverEvent m_131186_() {
        return hoverEvent;
    }

    /** getInsertion */
    public String m_131189_() {
        return insertion;
    }

    /** getFont */
    public ResourceLocation m_131192_() {
        // A null font is returned as null here; Minecraft gives the default font instead.
        return font;
    }

    /** withColor(int rgb) */
    public Style m_178520_(int rgb) {
        // Always builds a new style here; Minecraft returns the same style when the color is
        // unchanged.
        return new Style(new TextColor(rgb), bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent,
                insertion, font);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Style s && bold == s.bold && italic == s.italic && underlined == s.underlined
                && strikethrough == s.strikethrough && obfuscated == s.obfuscated && Objects.equals(color, s.color)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent)
                && Objects.equals(insertion, s.insertion) && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }
}
