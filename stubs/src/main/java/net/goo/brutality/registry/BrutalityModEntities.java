// Stand-in for Brutality's net.goo.brutality.registry.BrutalityModEntities, written from this mod's calls.
package net.goo.brutality.registry;

import java.util.function.Supplier;

import net.goo.brutality.entity.projectile.generic.BlackHole;
import net.goo.brutality.entity.projectile.ray.ExplosionRay;
import net.minecraft.world.entity.EntityType;

public class BrutalityModEntities {
    public static final Supplier<EntityType<ExplosionRay>> EXPLOSION_RAY = registered();
    public static final Supplier<EntityType<BlackHole>> BLACK_HOLE_ENTITY = registered();

    private static <T extends net.minecraft.world.entity.Entity> Supplier<EntityType<T>> registered() {
        EntityType<T> type = new EntityType<>(java.util.Set.of());
        return () -> type;
    }
}
