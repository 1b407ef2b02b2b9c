// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment, written from this mod's calls.
package net.minecraft.world.item.enchantment;

public abstract class Enchantment {
}
