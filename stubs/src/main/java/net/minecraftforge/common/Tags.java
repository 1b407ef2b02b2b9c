// Stand-in for Forge's net.minecraftforge.common.Tags, written from this mod's calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Tags {
    public static class EntityTypes {
        public static final TagKey<net.minecraft.world.entity.EntityType<?>> BOSSES = TagKey.m_203882_(
                ResourceKey.m_135788_(new ResourceLocation("entity_type")), new ResourceLocation("forge", "bosses"));
    }
}
