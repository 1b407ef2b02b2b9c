// Stand-in for Minecraft's net.minecraft.core.HolderSet, written from this mod's calls.
package net.minecraft.core;

import java.util.List;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    /** contains */
    boolean m_203333_(Holder<T> holder);

    class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        public Direct(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public boolean m_203333_(Holder<T> holder) {
            return contents.contains(holder);
        }
    }

    class Named<T> implements HolderSet<T> {
        /** contents */
        private List<Holder<T>> f_205830_ = List.of();

        @Override
        public boolean m_203333_(Holder<T> holder) {
            // Always false here, since nothing fills the contents; Minecraft fills them when tags
            // are bound.
            return f_205830_.contains(holder);
        }

        private final TagKey<T> key;

        public Named(HolderOwner<T> owner, TagKey<T> key) {
            this.key = key;
        }
    }
}
