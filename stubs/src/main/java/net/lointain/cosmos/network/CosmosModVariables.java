// Stand-in for Cosmic Horizons's net.lointain.cosmos.network.CosmosModVariables, written from this mod's calls.
package net.lointain.cosmos.network;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.LevelAccessor;

public class CosmosModVariables {
    public static class WorldVariables {
        private static final Map<LevelAccessor, WorldVariables> BY_LEVEL = Collections.synchronizedMap(new WeakHashMap<>());

        public ListTag datapack = new ListTag();

        /** The level's saved variables, made on first use. */
        public static WorldVariables get(LevelAccessor world) {
            // Kept only in memory, per level object, whereas Cosmic Horizons loads these from the
            // level's saved data.
            return BY_LEVEL.computeIfAbsent(world, w -> new WorldVariables());
        }

        /** save */
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128365_("datapack", datapack);
            return tag;
        }
    }
}
