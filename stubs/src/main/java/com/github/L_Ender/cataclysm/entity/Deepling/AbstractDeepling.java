// Stand-in for L_Ender's Cataclysm's com.github.L_Ender.cataclysm.entity.Deepling.AbstractDeepling, written from this mod's calls.
package com.github.L_Ender.cataclysm.entity.Deepling;

import net.minecraft.world.entity.monster.Monster;

public abstract class AbstractDeepling extends Monster {
    private boolean deeplingSwim;

    public boolean getDeeplingSwim() {
        return deeplingSwim;
    }

    public void setDeeplingSwim(boolean swim) {
        deeplingSwim = swim;
    }
}
