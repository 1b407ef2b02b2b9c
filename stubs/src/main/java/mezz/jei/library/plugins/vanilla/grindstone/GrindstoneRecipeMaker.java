// Stand-in for JEI's mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeMaker, written from this mod's calls.
package mezz.jei.library.plugins.vanilla.grindstone;

/** Builds the grindstone recipes JEI shows. */
public final class GrindstoneRecipeMaker {
    private GrindstoneRecipeMaker() {
    }

    /** Drops JEI's cached grindstone data (the stand-in caches none). */
    public static void clearCache() {
    }
}
