// Stand-in for Ribbits' com.yungnickyoung.minecraft.ribbits.entity.RibbitEntity, written from this mod's calls.
package com.yungnickyoung.minecraft.ribbits.entity;

import net.minecraft.world.entity.PathfinderMob;

public class RibbitEntity extends PathfinderMob {
    private int buffCooldown;

    public int getBuffCooldown() {
        return buffCooldown;
    }
}
