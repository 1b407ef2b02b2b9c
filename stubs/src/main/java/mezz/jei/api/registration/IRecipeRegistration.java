// Stand-in for JEI's mezz.jei.api.registration.IRecipeRegistration, written from this mod's calls.
package mezz.jei.api.registration;

/** What a plugin registers its recipes with. */
public interface IRecipeRegistration {
}
