/*
 * Checks that SpriteTextureIds turns an atlas sprite name into the texture file path in the same
 * namespace, and hands back one kept id per name.
 */
package bons.furious.patch.etf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class SpriteTextureIdsTest {
    /** The variant mixin asks with the sprite's name, as the atlas knows it, for the texture file ETF knows. */
    @Test
    void aSpriteNameIsItsTextureFileAndIsKept() {
        TextureAtlasSprite sprite = new TextureAtlasSprite(new SpriteContents(new ResourceLocation("minecraft", "entity/chest/normal")));
        // The name is taken through the sprite's own accessors, so the test asks with exactly what
        // the atlas holds.
        ResourceLocation id = SpriteTextureIds.of(sprite.m_245424_().m_246162_());

        assertEquals(new ResourceLocation("minecraft", "textures/entity/chest/normal.png"), id);
        // An equal name built from the string form returns the very same instance, so ids are kept
        // per name rather than rebuilt.
        assertSame(id, SpriteTextureIds.of(new ResourceLocation("minecraft:entity/chest/normal")));
        // Other namespaces keep their own and gain the same textures/ prefix and .png suffix.
        assertEquals(new ResourceLocation("mymod", "textures/entity/bed/red.png"),
                SpriteTextureIds.of(new ResourceLocation("mymod", "entity/bed/red")));
    }
}
