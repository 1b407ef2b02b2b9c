// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.spell.SpellSchools, written from this mod's calls.
package com.hollingsworth.arsnouveau.api.spell;

public class SpellSchools {
    public static final SpellSchool ELEMENTAL_EARTH = new SpellSchool("earth");
}
