// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager, written from this mod's calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    /** The loaded advancements by id; the stand-in loads no data packs, so none. */
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    /** getAdvancement */
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }
}
