// Stand-in for Minecraft's net.minecraft.tags.ItemTags, written from this mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {
    }

    /** LOGS */
    public static final TagKey<Item> f_13182_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("logs"));

    /** Forge: create(ResourceLocation) */
    public static TagKey<Item> create(ResourceLocation name) {
        return TagKey.m_203882_(Registries.f_256913_, name);
    }
}
