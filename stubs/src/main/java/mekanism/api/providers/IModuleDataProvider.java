// Stand-in for Mekanism's mekanism.api.providers.IModuleDataProvider, written from this mod's calls.
package mekanism.api.providers;

public interface IModuleDataProvider<MODULE> {
}
