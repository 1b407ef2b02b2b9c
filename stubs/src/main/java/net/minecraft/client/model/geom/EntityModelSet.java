// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet, written from this mod's calls.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;

public class EntityModelSet {
    /** bakeLayer: every bake builds a new part tree (layer definitions are not modelled here). */
    public ModelPart m_171103_(ModelLayerLocation location) {
        return new ModelPart(Map.of());
    }

    /** onResourceManagerReload: the layer definitions are read again (nothing to read here). */
    public void m_6213_(ResourceManager manager) {
    }
}
