// Stand-in for JEI's mezz.jei.library.plugins.vanilla.VanillaPlugin, written from this mod's calls.
package mezz.jei.library.plugins.vanilla;

/** JEI's plugin for the vanilla recipes. */
public class VanillaPlugin {
}
