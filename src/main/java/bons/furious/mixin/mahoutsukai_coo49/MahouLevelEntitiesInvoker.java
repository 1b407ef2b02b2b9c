/*
 * Lets code call the level's own m_142646_ by casting a Level to this interface, getting back its
 * LevelEntityGetter.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/* Calls the level's entity getter. */
@Mixin(value = Level.class, remap = false)
public interface MahouLevelEntitiesInvoker {
    @Invoker("m_142646_")
    LevelEntityGetter<Entity> bons$mahoutsukaiCoo49Entities();
}
