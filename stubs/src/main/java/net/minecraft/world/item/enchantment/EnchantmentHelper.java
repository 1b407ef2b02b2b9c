// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper, written from this mod's calls.
package net.minecraft.world.item.enchantment;

/**
 * Has none of Minecraft's static helpers.
 */
public class EnchantmentHelper {
}
