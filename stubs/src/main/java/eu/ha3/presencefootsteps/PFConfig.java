// Stand-in for Presence Footsteps' eu.ha3.presencefootsteps.PFConfig, written from this mod's calls.
package eu.ha3.presencefootsteps;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;

public class PFConfig {
    private int maxSteppingEntities = 50;
    private Predicate<Entity> entitySelector = entity -> true;

    public int getMaxSteppingEntities() {
        return maxSteppingEntities;
    }

    public Predicate<Entity> getEntitySelector() {
        return entitySelector;
    }
}
