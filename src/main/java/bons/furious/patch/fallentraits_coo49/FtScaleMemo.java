/*
 * Accessors on a living entity for the tick stamp and scale last kept, with one call that sets
 * both at once.
 */
package bons.furious.patch.fallentraits_coo49;

/** The SizeTrait scale kept on a living entity and the tick stamp it was kept at (the mixin FtScaleMemoMixin). */
public interface FtScaleMemo {
    int bons$fallentraitsCoo49ScaleTick();

    float bons$fallentraitsCoo49Scale();

    void bons$fallentraitsCoo49KeepScale(int tick, float scale);
}
