// Stand-in for Creatures and Beasts' com.cgessinger.creaturesandbeasts.entities.SporelingEntity, written from this mod's calls.
package com.cgessinger.creaturesandbeasts.entities;

import net.minecraft.world.entity.TamableAnimal;

public class SporelingEntity extends TamableAnimal {
}
