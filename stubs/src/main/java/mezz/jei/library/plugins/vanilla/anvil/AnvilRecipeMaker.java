// Stand-in for JEI's mezz.jei.library.plugins.vanilla.anvil.AnvilRecipeMaker, written from this mod's calls.
package mezz.jei.library.plugins.vanilla.anvil;

/** Builds the anvil recipes JEI shows. */
public final class AnvilRecipeMaker {
}
