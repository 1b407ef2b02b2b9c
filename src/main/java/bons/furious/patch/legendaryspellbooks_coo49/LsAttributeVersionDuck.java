/*
 * Exposes an attribute instance's change version and dirty flag, both read-only through this
 * interface.
 */
package bons.furious.patch.legendaryspellbooks_coo49;

/** An attribute instance's change version and dirty flag (added by LsAttributeVersionMixin). */
public interface LsAttributeVersionDuck {
    int bons$legendaryspellbooksCoo49Version();

    boolean bons$legendaryspellbooksCoo49Dirty();
}
