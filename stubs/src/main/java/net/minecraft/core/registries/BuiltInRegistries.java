// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries, written from this mod's calls.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /** BLOCK_ENTITY_TYPE */
    public static final StandIn<BlockEntityType<?>> f_257049_ = new StandIn<>();

    private BuiltInRegistries() {
    }

    /** A registry of ids and values; tests put entries in as the game's registration would. */
    public static final class StandIn<T> implements Registry<T> {
        private final Map<ResourceLocation, T> byId = new ConcurrentHashMap<>();
        private final Map<T, ResourceLocation> byValue = new ConcurrentHashMap<>();

        public void put(ResourceLocation id, T value) {
            byId.put(id, value);
            byValue.put(value, id);
        }

        @Override
        public T m_7745_(ResourceLocation id) {
            return byId.get(id);
        }

        @Override
        public ResourceLocation m_7981_(T value) {
            return byValue.get(value);
        }

        @Override
        public java.util.Iterator<T> iterator() {
            return byId.values().iterator();
        }
    }

    /** BLOCK */
    public static final StandIn<Block> f_256975_ = new StandIn<>();
}
