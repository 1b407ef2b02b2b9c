// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType, written from this mod's calls.
package net.minecraft.world.damagesource;

public class DamageType {
}
