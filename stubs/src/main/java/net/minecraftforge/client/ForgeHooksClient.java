// Stand-in for Forge's net.minecraftforge.client.ForgeHooksClient, written from this mod's calls.
package net.minecraftforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ForgeHooksClient {
    /** The armour model an item supplies for the slot; no item supplies one here, so the default model. */
    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> defaultModel) {
        // Always the default, unlike Forge, which asks the item's client extensions.
        return defaultModel;
    }
}
