// Stand-in for Minecraft's net.minecraft.world.level.chunk.PalettedContainer, written from this mod's calls.
package net.minecraft.world.level.chunk;

public class PalettedContainer<T> {
    /** data */
    private volatile Data<T> f_188032_;

    /** A container whose states all come from the palette. */
    public PalettedContainer(Palette<T> palette) {
        this.f_188032_ = new Data<>(palette);
    }

    static final class Data<T> {
        /** palette */
        private final Palette<T> f_188102_;

        Data(Palette<T> palette) {
            this.f_188102_ = palette;
        }
    }
}
