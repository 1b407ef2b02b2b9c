// Stand-in for Elysium API's net.jadenxgamer.elysium_api.Elysium, written from this mod's calls.
package net.jadenxgamer.elysium_api;

import net.minecraft.core.RegistryAccess;

public class Elysium {
    /** The registries of the running game, null before one is loaded. */
    public static RegistryAccess registryAccess;
}
