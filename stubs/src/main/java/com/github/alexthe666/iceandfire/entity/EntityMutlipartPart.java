// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.EntityMutlipartPart, written from this mod's calls.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityMutlipartPart extends Entity {
    public abstract Entity getParent();

    /** Whether the entity rides the parent or a vehicle the parent rides. */
    public static boolean sharesRider(Entity parent, Entity entity) {
        for (Entity passenger : parent.m_20197_()) {
            if (passenger == entity || sharesRider(passenger, entity)) return true;
        }
        return false;
    }
}
