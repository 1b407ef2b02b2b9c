// Stand-in for Iron's Spells 'n Spellbooks' io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData, written from this mod's calls.
package io.redspace.ironsspellbooks.capabilities.magic;

public class SyncedSpellData {
    private Object spinAttackType;

    public Object getSpinAttackType() {
        return spinAttackType;
    }

    public void setSpinAttackType(Object spinAttackType) {
        this.spinAttackType = spinAttackType;
    }
}
