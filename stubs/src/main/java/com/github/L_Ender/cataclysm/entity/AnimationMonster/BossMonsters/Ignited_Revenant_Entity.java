// Stand-in for L_Ender's Cataclysm's com.github.L_Ender.cataclysm.entity.AnimationMonster.BossMonsters.Ignited_Revenant_Entity, written from this mod's calls.
package com.github.L_Ender.cataclysm.entity.AnimationMonster.BossMonsters;

import net.minecraft.world.entity.monster.Monster;

public class Ignited_Revenant_Entity extends Monster {
}
