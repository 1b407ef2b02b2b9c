// Stand-in for Minecraft's net.minecraft.core.HolderSet, written from this mod's calls.
package net.minecraft.core;

import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        /** contents */
        private List<Holder<T>> f_205830_ = List.of();

        public Named(HolderOwner<T> owner, TagKey<T> key) {
            this.key = key;
        }
    }
}
