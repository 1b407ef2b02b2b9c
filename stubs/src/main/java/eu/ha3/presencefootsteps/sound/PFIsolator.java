// Stand-in for Presence Footsteps' eu.ha3.presencefootsteps.sound.PFIsolator, written from this mod's calls.
package eu.ha3.presencefootsteps.sound;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.EntityType;

public class PFIsolator {
    private final Set<EntityType<?>> golems = new HashSet<>();

    /** The entity types that step as golems. */
    public Set<EntityType<?>> getGolemMap() {
        return golems;
    }
}
