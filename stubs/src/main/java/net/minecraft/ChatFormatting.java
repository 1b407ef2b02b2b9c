// Stand-in for Minecraft's net.minecraft.ChatFormatting, written from this mod's calls.
package net.minecraft;

import java.util.regex.Pattern;

public enum ChatFormatting {
    /**
     * There are no formatting constants here, unlike Minecraft's colour and style codes.
     */
    ;

    private static final Pattern STRIP_FORMATTING_PATTERN = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");

    /** stripFormatting: removes every section-sign code; null stays null. */
    public static String m_126649_(String text) {
        return text == null ? null : STRIP_FORMATTING_PATTERN.matcher(text).replaceAll("");
    }
}
