// Stand-in for Minecraft's net.minecraft.world.entity.monster.Guardian, written from this mod's calls.
package net.minecraft.world.entity.monster;

public class Guardian extends Monster {
}
