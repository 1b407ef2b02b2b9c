// Stand-in for Minecraft's net.minecraft.core.HolderSet, written from this mod's calls.
package net.minecraft.core;

import java.util.List;

public interface HolderSet<T> {
    /** A tag's holders. */
    class Named<T> implements HolderSet<T> {
        /** contents */
        private List<Holder<T>> f_205830_ = List.of();
    }
}
