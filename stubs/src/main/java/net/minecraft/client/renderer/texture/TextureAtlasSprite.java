// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite, written from this mod's calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(SpriteContents contents) {
        this.contents = contents;
    }

    /** contents */
    public SpriteContents m_245424_() {
        return contents;
    }
}
