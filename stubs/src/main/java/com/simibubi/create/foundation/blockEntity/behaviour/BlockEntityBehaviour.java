// Stand-in for Create's com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour, written from this mod's calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

public abstract class BlockEntityBehaviour {
    public void tick() {
    }
}
