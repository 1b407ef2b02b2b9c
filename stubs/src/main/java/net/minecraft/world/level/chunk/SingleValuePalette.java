// Stand-in for Minecraft's net.minecraft.world.level.chunk.SingleValuePalette, written from this mod's calls.
package net.minecraft.world.level.chunk;

import java.util.List;

public class SingleValuePalette<T> implements Palette<T> {
    /** value */
    private T f_188204_;

    /** A palette holding the first of {@code values}, or no value yet when it is empty. */
    public SingleValuePalette(List<T> values) {
        if (!values.isEmpty()) this.f_188204_ = values.get(0);
    }

    @Override
    public T m_5795_(int id) {
        if (f_188204_ != null && id == 0) return f_188204_;
        throw new IllegalStateException("Missing Palette entry for id " + id + ".");
    }
    @Override
    public int m_62680_() {
        return 1;
    }

    @Override
    public boolean m_6419_(java.util.function.Predicate<T> filter) {
        if (f_188204_ == null) throw new IllegalStateException("Use of an uninitialized palette");
        return filter.test(f_188204_);
    }
}
