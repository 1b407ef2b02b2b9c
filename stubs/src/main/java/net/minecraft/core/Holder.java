// Stand-in for Minecraft's net.minecraft.core.Holder, written from this mod's calls.
package net.minecraft.core;

public interface Holder<T> {
    /** value */
    T m_203334_();

    class Reference<T> implements Holder<T> {
        private final net.minecraft.resources.ResourceKey<T> key;
        private final T value;

        /** A reference to {@code key}, bound to {@code value} unless that is null. */
        public Reference(net.minecraft.resources.ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** isBound */
        public boolean m_203633_() {
            return value != null;
        }

        /** unwrapKey */
        public java.util.Optional<net.minecraft.resources.ResourceKey<T>> m_203543_() {
            return java.util.Optional.ofNullable(key);
        }

        @Override
        public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }

        private java.util.Set<net.minecraft.tags.TagKey<T>> tags = java.util.Set.of();

        /** is(TagKey) */
        public boolean m_203656_(net.minecraft.tags.TagKey<T> tag) {
            return tags.contains(tag);
        }

        /** bindTags */
        public void m_205769_(java.util.Collection<net.minecraft.tags.TagKey<T>> tags) {
            this.tags = java.util.Set.copyOf(tags);
        }
    }

    /** unwrapKey: a direct holder has no key. */
    default java.util.Optional<net.minecraft.resources.ResourceKey<T>> m_203543_() {
        return java.util.Optional.empty();
    }

    /** is(ResourceLocation): the stand-in holder is in no tag. */
    default boolean m_203373_(net.minecraft.resources.ResourceLocation tag) {
        // Always false here, Reference included; in Minecraft this asks whether the holder's own
        // key has that id, which a Reference can answer true.
        return false;
    }
}
