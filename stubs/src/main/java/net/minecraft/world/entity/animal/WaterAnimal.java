// Stand-in for Minecraft's net.minecraft.world.entity.animal.WaterAnimal, written from this mod's calls.
package net.minecraft.world.entity.animal;

public abstract class WaterAnimal extends net.minecraft.world.entity.PathfinderMob {
}
