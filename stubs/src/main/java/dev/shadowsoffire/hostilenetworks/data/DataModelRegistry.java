// Stand-in for Hostile Neural Networks' dev.shadowsoffire.hostilenetworks.data.DataModelRegistry, written from this mod's calls.
package dev.shadowsoffire.hostilenetworks.data;

import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class DataModelRegistry {
    public static final DataModelRegistry INSTANCE = new DataModelRegistry();

    private final Map<ResourceLocation, DataModel> models = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, DynamicHolder<DataModel>> holders = new ConcurrentHashMap<>();

    /** One holder per id, bound or not. */
    public DynamicHolder<DataModel> holder(ResourceLocation id) {
        return holders.computeIfAbsent(id, key -> new DynamicHolder<>(models, key));
    }

    /** A data-pack model loaded under the id. */
    public void register(ResourceLocation id, DataModel model) {
        models.put(id, model);
    }
}
