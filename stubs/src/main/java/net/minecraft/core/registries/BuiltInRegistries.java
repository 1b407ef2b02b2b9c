// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries, written from this mod's calls.
package net.minecraft.core.registries;

import java.util.Collections;
import java.util.Iterator;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    /** ITEM: the stand-in registers no items and binds no tags. */
    public static final Registry<Item> f_257033_ = new Registry<>() {
        @Override
        public ResourceLocation m_7981_(Item value) {
            return null;
        }

        @Override
        public Iterator<Item> iterator() {
            return Collections.emptyIterator();
        }
    };
}
