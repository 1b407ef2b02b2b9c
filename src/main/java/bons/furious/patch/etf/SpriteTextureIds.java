/*
 * Turns an atlas sprite name into its texture file id and caches the result in a ConcurrentHashMap
 * keyed by sprite name. Each name is built once and then shared across threads.
 */
package bons.furious.patch.etf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * The texture file id ETF knows a sprite's texture by: the atlas sprite name {@code ns:path} is the file
 * {@code ns:textures/path.png}. Kept per sprite name, since it is asked on every draw.
 */
public final class SpriteTextureIds {
    private static final Map<ResourceLocation, ResourceLocation> IDS = new ConcurrentHashMap<>();

    private SpriteTextureIds() {
    }

    public static ResourceLocation of(ResourceLocation spriteName) {
        // For a sprite named minecraft:block/stone the result is
        // minecraft:textures/block/stone.png. Entries are never removed, so the map grows by one
        // per distinct sprite name.
        return IDS.computeIfAbsent(spriteName,
                name -> new ResourceLocation(name.m_135827_(), "textures/" + name.m_135815_() + ".png"));
    }
}
