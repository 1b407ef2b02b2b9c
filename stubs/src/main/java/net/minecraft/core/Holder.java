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
    }

    /** unwrapKey: a holder that is no registry reference (a direct one) has no key. */
    default java.util.Optional<net.minecraft.resources.ResourceKey<T>> m_203543_() {
        return java.util.Optional.empty();
    }
}
