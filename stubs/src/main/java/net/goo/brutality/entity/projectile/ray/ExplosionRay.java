// Stand-in for Brutality's net.goo.brutality.entity.projectile.ray.ExplosionRay, written from this mod's calls.
package net.goo.brutality.entity.projectile.ray;

import net.minecraft.world.entity.Entity;

public abstract class ExplosionRay extends Entity {
}
