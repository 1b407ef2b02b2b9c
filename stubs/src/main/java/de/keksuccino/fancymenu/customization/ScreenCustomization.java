// Stand-in for FancyMenu's de.keksuccino.fancymenu.customization.ScreenCustomization, written from this mod's calls.
package de.keksuccino.fancymenu.customization;

public class ScreenCustomization {
    /** A rule that blacklists screens by their identifier. */
    @FunctionalInterface
    public interface ScreenBlacklistRule {
        boolean isScreenBlacklisted(String screenIdentifier);
    }
}
