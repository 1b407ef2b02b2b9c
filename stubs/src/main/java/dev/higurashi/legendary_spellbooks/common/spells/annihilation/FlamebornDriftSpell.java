// Stand-in for Legendary Spellbooks' dev.higurashi.legendary_spellbooks.common.spells.annihilation.FlamebornDriftSpell, written from this mod's calls.
package dev.higurashi.legendary_spellbooks.common.spells.annihilation;

public class FlamebornDriftSpell {
    /** The spin attack type of a Flameborn Drift. */
    public static final Object FLAMEBORN = new Object();
}
