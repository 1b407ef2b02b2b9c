// Stand-in for Goety's com.Polarice3.Goety.common.entities.hostile.Wight, written from this mod's calls.
package com.Polarice3.Goety.common.entities.hostile;

import net.minecraft.world.entity.monster.Monster;

public class Wight extends Monster {
}
