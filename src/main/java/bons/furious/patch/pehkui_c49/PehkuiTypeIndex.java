/*
 * Lets a scale type report its fixed slot in the per-entity scale array.
 */
package bons.furious.patch.pehkui_c49;

/** A Pehkui scale type's slot in the per-entity scale array, handed out once per type by {@link ScaleIndexCache#nextIndex()}. */
public interface PehkuiTypeIndex {
    int bons$pehkuiC49Index();
}
