// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.spell.SpellSchool, written from this mod's calls.
package com.hollingsworth.arsnouveau.api.spell;

public class SpellSchool {
    private final String id;

    public SpellSchool(String id) {
        this.id = id;
    }
}
