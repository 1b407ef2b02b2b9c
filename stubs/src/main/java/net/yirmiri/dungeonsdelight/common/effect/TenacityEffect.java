// Stand-in for Dungeons Delight's net.yirmiri.dungeonsdelight.common.effect.TenacityEffect, written from this mod's calls.
package net.yirmiri.dungeonsdelight.common.effect;

import net.minecraft.world.effect.MobEffect;

public class TenacityEffect extends MobEffect {
    public TenacityEffect() {
        super("effect.dungeonsdelight.tenacity");
    }
}
