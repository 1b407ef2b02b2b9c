// Stand-in for Peyroscythe's com.rinko1231.peyroscythe.spellentity.CrimsonMoon, written from this mod's calls.
package com.rinko1231.peyroscythe.spellentity;

import net.minecraft.world.entity.Entity;

public class CrimsonMoon extends Entity {
}
