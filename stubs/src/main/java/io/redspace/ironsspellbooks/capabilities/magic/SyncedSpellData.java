// Stand-in for Iron's Spells 'n Spellbooks' io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData, written from this mod's calls.
package io.redspace.ironsspellbooks.capabilities.magic;

/** The spell state of an entity that the server syncs to the clients. */
public class SyncedSpellData {
    private boolean casting;

    public boolean isCasting() {
        // Always false here, as nothing sets casting; the real data follows the server.
        return casting;
    }

    private Object spinAttackType;

    public Object getSpinAttackType() {
        return spinAttackType;
    }

    public void setSpinAttackType(Object spinAttackType) {
        this.spinAttackType = spinAttackType;
    }
}
