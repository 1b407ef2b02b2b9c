// Stand-in for Creatures and Beasts' com.cgessinger.creaturesandbeasts.entities.CactemEntity, written from this mod's calls.
package com.cgessinger.creaturesandbeasts.entities;

import net.minecraft.world.entity.PathfinderMob;

public class CactemEntity extends PathfinderMob {
}
