// Stand-in for Goety's com.Polarice3.Goety.init.ModTags, written from this mod's calls.
package com.Polarice3.Goety.init;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public class ModTags {
    public static class EntityTypes {
        public static final TagKey<EntityType<?>> VILLAGERS = TagKey.m_203882_(
                ResourceKey.m_135788_(new ResourceLocation("entity_type")), new ResourceLocation("goety", "villagers"));
    }
}
