// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents, written from this mod's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;

    public SpriteContents(ResourceLocation name) {
        this.name = name;
    }

    /** name */
    public ResourceLocation m_246162_() {
        return name;
    }
}
