// Stand-in for FancyMenu's de.keksuccino.fancymenu.util.WebUtils, written from this mod's calls.
package de.keksuccino.fancymenu.util;

public class WebUtils {
}
