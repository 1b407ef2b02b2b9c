// Stand-in for FancyMenu's de.keksuccino.fancymenu.customization.global.SeamlessWorldLoadingHandler, written from this mod's calls.
package de.keksuccino.fancymenu.customization.global;

public class SeamlessWorldLoadingHandler {
}
