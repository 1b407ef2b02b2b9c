// Stand-in for GoetyAwaken's com.k1sak1.goetyawaken.common.entities.hostile.undead.necromancer.NamelessOne, written from this mod's calls.
package com.k1sak1.goetyawaken.common.entities.hostile.undead.necromancer;

import net.minecraft.world.entity.monster.Monster;

public abstract class NamelessOne extends Monster {
}
