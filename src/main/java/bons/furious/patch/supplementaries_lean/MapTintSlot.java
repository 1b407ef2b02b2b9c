/*
 * Gives each Block one opaque memo slot for MapTints, read by one method and replaced by the
 * other.
 */
package bons.furious.patch.supplementaries_lean;

/**
 * The per-block memo slot of {@link MapTints}, implemented on {@code Block} by
 * {@code BlockMapTintSlotMixin}: one memo per block, shared by all of its states.
 */
public interface MapTintSlot {
    /** The memo stored last, or null before the first one. */
    Object bons$mapTintMemo();

    void bons$setMapTintMemo(Object memo);
}
