// Stand-in for Corpse's de.maxhenkel.corpse.corelib.death.DeathManager, written from this mod's calls.
package de.maxhenkel.corpse.corelib.death;

import net.minecraft.server.level.ServerLevel;

public class DeathManager {
    /** Deletes the saved deaths older than the age; file work is not modelled here. */
    public static void removeDeathsOlderThan(ServerLevel level, long maxAge) {
    }
}
