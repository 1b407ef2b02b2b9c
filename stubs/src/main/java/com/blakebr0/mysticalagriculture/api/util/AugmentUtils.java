// Stand-in for Mystical Agriculture's com.blakebr0.mysticalagriculture.api.util.AugmentUtils, written from this mod's calls.
package com.blakebr0.mysticalagriculture.api.util;

import com.blakebr0.mysticalagriculture.api.MysticalAgricultureAPI;
import com.blakebr0.mysticalagriculture.api.tinkering.Augment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class AugmentUtils {
    private AugmentUtils() {
    }

    /** The augment whose id the stack's "Augment-<slot>" tag holds, or null. */
    public static Augment getAugment(ItemStack stack, int slot) {
        CompoundTag tag = stack.m_41783_();
        String key = "Augment-" + slot;
        return tag == null || !tag.m_128441_(key) ? null
                : MysticalAgricultureAPI.getAugmentRegistry().getAugmentById(new ResourceLocation(tag.m_128461_(key)));
    }
}
