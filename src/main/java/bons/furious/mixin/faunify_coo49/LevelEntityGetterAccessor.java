/*
 * Invoker interface that lets other code call Level's m_142646_ and receive its LevelEntityGetter
 * without using reflection.
 */
package bons.furious.mixin.faunify_coo49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = Level.class, remap = false)
public interface LevelEntityGetterAccessor {

    @Invoker("m_142646_")
    LevelEntityGetter<Entity> bons$entityGetter();
}
