// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries, written from this mod's calls.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    /** ITEM, defaulting to air */
    public static final DefaultedRegistry<Item> f_257033_ = new DefaultedMappedRegistry<>("air");
    /** ENCHANTMENT */
    public static final Registry<Enchantment> f_256876_ = new MappedRegistry<>();

    static {
        Registry.m_122965_(f_257033_, new ResourceLocation("air"), Items.f_41852_);
    }
}
