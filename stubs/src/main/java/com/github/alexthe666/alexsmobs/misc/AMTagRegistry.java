// Stand-in for Alex's Mobs's com.github.alexthe666.alexsmobs.misc.AMTagRegistry, written from this mod's calls.
package com.github.alexthe666.alexsmobs.misc;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class AMTagRegistry {
    /** The blocks crows eat. */
    public static final TagKey<Block> CROW_FOODBLOCKS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("alexsmobs", "crow_foodblocks"));
}
