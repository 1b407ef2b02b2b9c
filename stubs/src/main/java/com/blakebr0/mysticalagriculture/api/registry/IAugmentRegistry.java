// Stand-in for Mystical Agriculture's com.blakebr0.mysticalagriculture.api.registry.IAugmentRegistry, written from this mod's calls.
package com.blakebr0.mysticalagriculture.api.registry;

import com.blakebr0.mysticalagriculture.api.tinkering.Augment;

import net.minecraft.resources.ResourceLocation;

public interface IAugmentRegistry {
    void register(Augment augment);

    Augment getAugmentById(ResourceLocation id);
}
