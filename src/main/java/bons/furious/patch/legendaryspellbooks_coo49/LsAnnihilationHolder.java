/*
 * Gives a living entity one opaque memo slot, read by one overload and replaced by the other.
 */
package bons.furious.patch.legendaryspellbooks_coo49;

/** A living entity's slot for its Annihilation Bonus memo (added by LsLivingMemoMixin). */
public interface LsAnnihilationHolder {
    Object bons$legendaryspellbooksCoo49Memo();

    void bons$legendaryspellbooksCoo49Memo(Object memo);
}
