// Stand-in for Enigmatic Addons's auviotre.enigmatic.addon.contents.items.AnnihilatingSword, written from this mod's calls.
package auviotre.enigmatic.addon.contents.items;

public class AnnihilatingSword {
}
