/*
 * Gives an altar one opaque memo slot, read by one method and replaced by the other.
 */
package bons.furious.patch.skyarena_coo49;

/** An altar block entity that keeps one memo slot for its spawn-square sweep (given by AltarSpawnScanCacheMixin). */
public interface SkyarenaCoo49MemoHolder {
    /** The memo kept on the altar, null until one is set. */
    Object bons$skyarenaCoo49Memo();

    void bons$skyarenaCoo49SetMemo(Object memo);
}
