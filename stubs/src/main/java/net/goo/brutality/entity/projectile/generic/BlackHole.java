// Stand-in for Brutality's net.goo.brutality.entity.projectile.generic.BlackHole, written from this mod's calls.
package net.goo.brutality.entity.projectile.generic;

import net.minecraft.world.entity.Entity;

public abstract class BlackHole extends Entity {
}
