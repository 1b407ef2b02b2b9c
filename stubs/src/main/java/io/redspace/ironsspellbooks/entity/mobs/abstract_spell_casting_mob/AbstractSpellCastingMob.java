// Stand-in for Iron's Spells 'n Spellbooks' io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob, written from this mod's calls.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import net.minecraft.world.entity.PathfinderMob;

public abstract class AbstractSpellCastingMob extends PathfinderMob {
}
