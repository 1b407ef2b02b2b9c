// Stand-in for L_Ender's Cataclysm's com.github.L_Ender.cataclysm.entity.projectile.Wither_Homing_Missile_Entity, written from this mod's calls.
package com.github.L_Ender.cataclysm.entity.projectile;

import net.minecraft.world.entity.Entity;

public class Wither_Homing_Missile_Entity extends Entity {
    private int fuse;

    public int getFuse() {
        return fuse;
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }
}
