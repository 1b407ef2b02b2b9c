/*
 * Lets callers cast a ServerLevel to this interface and call bons$entityManager to read the
 * level's persistent entity section manager directly.
 */
package bons.furious.mixin.spawn_gate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The level's entity manager (entityManager, f_143244_). */
@Mixin(value = ServerLevel.class, remap = false)
public interface ServerLevelEntityManagerAccessor {
    /**
     * With remap off, the field is looked up by exactly the name written here.
     */
    @Accessor(value = "f_143244_", remap = false)
    PersistentEntitySectionManager<Entity> bons$entityManager();
}
