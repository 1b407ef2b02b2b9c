// Stand-in for FancyMenu's de.keksuccino.fancymenu.customization.screen.identifier.UniversalScreenIdentifierRegistry, written from this mod's calls.
package de.keksuccino.fancymenu.customization.screen.identifier;

public class UniversalScreenIdentifierRegistry {
}
