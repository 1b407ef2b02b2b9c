// Stand-in for Mystical Agriculture's com.blakebr0.mysticalagriculture.api.MysticalAgricultureAPI, written from this mod's calls.
package com.blakebr0.mysticalagriculture.api;

import com.blakebr0.mysticalagriculture.api.registry.IAugmentRegistry;
import com.blakebr0.mysticalagriculture.api.tinkering.Augment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class MysticalAgricultureAPI {
    private static final IAugmentRegistry AUGMENTS = new IAugmentRegistry() {
        private final Map<ResourceLocation, Augment> byId = new ConcurrentHashMap<>();

        @Override
        public void register(Augment augment) {
            byId.put(augment.getId(), augment);
        }

        @Override
        public Augment getAugmentById(ResourceLocation id) {
            return byId.get(id);
        }
    };

    private MysticalAgricultureAPI() {
    }

    public static IAugmentRegistry getAugmentRegistry() {
        return AUGMENTS;
    }
}
