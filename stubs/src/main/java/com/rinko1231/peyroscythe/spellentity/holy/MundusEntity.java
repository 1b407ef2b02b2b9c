// Stand-in for Peyroscythe's com.rinko1231.peyroscythe.spellentity.holy.MundusEntity, written from this mod's calls.
package com.rinko1231.peyroscythe.spellentity.holy;

import net.minecraft.world.entity.Entity;

public class MundusEntity extends Entity {
}
