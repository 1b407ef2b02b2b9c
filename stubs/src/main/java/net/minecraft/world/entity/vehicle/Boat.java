// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.Boat, written from this mod's calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;

public class Boat extends Entity {
}
