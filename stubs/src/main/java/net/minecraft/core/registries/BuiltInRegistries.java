// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries, written from this mod's calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /** ITEM */
    public static final Registry<Item> f_257033_ = new MappedRegistry<>();
}
