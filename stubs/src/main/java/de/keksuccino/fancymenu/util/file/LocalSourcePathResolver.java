// Stand-in for FancyMenu's de.keksuccino.fancymenu.util.file.LocalSourcePathResolver, written from this mod's calls.
package de.keksuccino.fancymenu.util.file;

public class LocalSourcePathResolver {
    /** A resolved local source. */
    public static class ResolvedPath {
    }
}
