// Stand-in for Mystical Agriculture's com.blakebr0.mysticalagriculture.api.crop.Crop, written from this mod's calls.
package com.blakebr0.mysticalagriculture.api.crop;

import net.minecraft.resources.ResourceLocation;

public class Crop {
    private final String modId;
    private final String name;

    public Crop(String modId, String name) {
        this.modId = modId;
        this.name = name;
    }

    public ResourceLocation getId() {
        return new ResourceLocation(modId, name);
    }

    public String getName() {
        return name;
    }

    public String getModId() {
        return modId;
    }
}
