// Stand-in for Peyroscythe's com.rinko1231.peyroscythe.spellentity.holy.GoldenBellEntity, written from this mod's calls.
package com.rinko1231.peyroscythe.spellentity.holy;

import net.minecraft.world.entity.Entity;

public class GoldenBellEntity extends Entity {
}
