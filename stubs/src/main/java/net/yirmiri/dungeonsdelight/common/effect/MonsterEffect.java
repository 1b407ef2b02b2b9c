// Stand-in for Dungeons Delight's net.yirmiri.dungeonsdelight.common.effect.MonsterEffect, written from this mod's calls.
package net.yirmiri.dungeonsdelight.common.effect;

import net.minecraft.world.effect.MobEffect;

public class MonsterEffect extends MobEffect {
    public MonsterEffect() {
        super("effect.dungeonsdelight.monster");
    }
}
