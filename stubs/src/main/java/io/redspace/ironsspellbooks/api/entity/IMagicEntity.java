// Stand-in for Iron's Spells 'n Spellbooks' io.redspace.ironsspellbooks.api.entity.IMagicEntity, written from this mod's calls.
package io.redspace.ironsspellbooks.api.entity;

/** An entity that casts spells. */
public interface IMagicEntity {
}
