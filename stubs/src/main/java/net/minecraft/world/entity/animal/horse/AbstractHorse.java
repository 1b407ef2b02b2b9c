// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.AbstractHorse, written from this mod's calls.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Minecraft's extends Animal.
 */
public abstract class AbstractHorse extends PathfinderMob {
}
