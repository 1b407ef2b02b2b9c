// Stand-in for Fowl Play's aqario.fowlplay.common.entity.FlyingBirdEntity, written from this mod's calls.
package aqario.fowlplay.common.entity;

import net.minecraft.world.entity.AgeableMob;

public abstract class FlyingBirdEntity extends AgeableMob {
}
