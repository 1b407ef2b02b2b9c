// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries, written from this mod's calls.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import java.util.Collections;
import java.util.Iterator;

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
            // Values come back in hash order, not the registration order the game's registries
            // keep.
            return byId.values().iterator();
        }
    }

    /** ENTITY_TYPE */
    public static final StandIn<EntityType<?>> f_256780_ = new StandIn<>();

    /** ITEM */
    public static final net.minecraft.core.DefaultedRegistry<Item> f_257033_ = new net.minecraft.core.DefaultedMappedRegistry<>("air");

    /** ENCHANTMENT */
    public static final Registry<Enchantment> f_256876_ = new MappedRegistry<>(null);

    static {
        // Air is the only entry here; the game's built-in registries hold every vanilla entry,
        // these only what tests add.
        Registry.m_122965_(f_257033_, new ResourceLocation("air"), Items.f_41852_);
    }

    /** BLOCK */
    public static final StandIn<Block> f_256975_ = new StandIn<>();

    /** MOB_EFFECT */
    public static final StandIn<net.minecraft.world.effect.MobEffect> f_256974_ = new StandIn<>();
}
