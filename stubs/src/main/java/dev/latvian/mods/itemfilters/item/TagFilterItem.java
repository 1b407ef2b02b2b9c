// Stand-in for Item Filters' dev.latvian.mods.itemfilters.item.TagFilterItem, written from this mod's calls.
package dev.latvian.mods.itemfilters.item;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The item tag filter: each filter stack holds a tag name, kept with the TagKey made from it. */
public class TagFilterItem extends Item {
    /**
     * Values are kept per stack object, not in the stack's tag as in Item Filters, so a copied
     * stack has none.
     */
    private final Map<ItemStack, TagData> data = Collections.synchronizedMap(new WeakHashMap<>());

    /** The tag filter's value data. */
    public static class TagData extends StringValueData<TagKey<Item>> {
        public TagData(String tag) {
            super(tag, tag.isEmpty() ? null : TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(tag)));
        }
    }

    /** The value data of the filter stack, null while it holds no value. */
    public StringValueData<?> getStringValueData(ItemStack filter) {
        return data.get(filter);
    }

    /** The tag name the filter stack holds, "" for none. */
    public String getValue(ItemStack filter) {
        TagData value = data.get(filter);
        return value == null ? "" : value.string;
    }

    public void setValue(ItemStack filter, String tag) {
        data.put(filter, new TagData(tag));
    }
}
