// Stand-in for Minecraft's net.minecraft.resources.DelegatingOps, written from this mod's calls.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

public abstract class DelegatingOps<T> implements DynamicOps<T> {
    /** delegate */
    protected final DynamicOps<T> f_135465_;

    protected DelegatingOps(DynamicOps<T> delegate) {
        this.f_135465_ = delegate;
    }

    @Override
    public T empty() {
        return f_135465_.empty();
    }
}
