// Stand-in for Lootr's noobanidus.mods.lootr.event.HandleChunk, written from this mod's calls.
package noobanidus.mods.lootr.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class HandleChunk {
    public static final Map<ResourceKey<Level>, Set<ChunkPos>> LOADED_CHUNKS = new HashMap<>();
}
