// Stand-in for Mowzie's Mobs's com.bobmowzie.mowziesmobs.server.entity.MowzieEntity, written from this mod's calls.
package com.bobmowzie.mowziesmobs.server.entity;

import net.minecraft.world.entity.PathfinderMob;

public abstract class MowzieEntity extends PathfinderMob {
}
