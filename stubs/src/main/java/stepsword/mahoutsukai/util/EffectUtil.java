// Stand-in for Mahou Tsukai's stepsword.mahoutsukai.util.EffectUtil, written from this mod's calls.
package stepsword.mahoutsukai.util;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class EffectUtil {
    /** Whether the stack carries the enchantment: the stand-in's stacks carry no enchantments. */
    public static boolean hasEnchantment(ItemStack stack, Enchantment enchantment) {
        return false;
    }
}
