// Stand-in for Dynamic Trees's com.ferreusveritas.dynamictrees.block.leaves.LeavesProperties, written from this mod's calls.
package com.ferreusveritas.dynamictrees.block.leaves;

public class LeavesProperties {
    private boolean canGrowOnGround;
    private int smotherLeavesMax;
    private int lightRequirement;

    public boolean canGrowOnGround() {
        return canGrowOnGround;
    }

    public int getSmotherLeavesMax() {
        return smotherLeavesMax;
    }

    public int getLightRequirement() {
        return lightRequirement;
    }
}
