// Stand-in for Placebo's dev.shadowsoffire.placebo.reload.DynamicHolder, written from this mod's calls.
package dev.shadowsoffire.placebo.reload;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** A reference by id to an entry of a reloadable registry: bound while the registry holds the id. */
public class DynamicHolder<T> {
    private final Function<ResourceLocation, T> values;
    private final ResourceLocation id;

    public DynamicHolder(Map<ResourceLocation, ? extends T> values, ResourceLocation id) {
        this.values = values::get;
        this.id = id;
    }

    public boolean isBound() {
        return values.apply(id) != null;
    }

    public T get() {
        T value = values.apply(id);
        if (value == null) throw new NullPointerException("Unbound dynamic holder " + id);
        return value;
    }
}
