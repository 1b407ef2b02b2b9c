// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries, written from this mod's calls.
package net.minecraftforge.registries;

import net.minecraft.world.item.enchantment.Enchantment;

public class ForgeRegistries {
    /**
     * A fresh empty registry here; Forge's holds the game's enchantments.
     */
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new ForgeRegistry<>();

    public static final IForgeRegistry<net.minecraft.world.item.Item> ITEMS = new ForgeRegistry<>();

    public static final IForgeRegistry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();
}
