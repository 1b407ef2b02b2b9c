// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayerLocation, written from this mod's calls.
package net.minecraft.client.model.geom;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * toString is inherited from Object here, unlike Minecraft, which prints model#layer.
 */
public final class ModelLayerLocation {
    private final ResourceLocation model;
    private final String layer;

    public ModelLayerLocation(ResourceLocation model, String layer) {
        this.model = model;
        this.layer = layer;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ModelLayerLocation l && model.equals(l.model) && layer.equals(l.layer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(model, layer);
    }
}
