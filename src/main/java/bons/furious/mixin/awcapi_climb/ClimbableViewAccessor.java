/*
 * Declares a getter for a field named chunk, on a mixin whose target list is empty, so no class
 * receives it.
 */
package bons.furious.mixin.awcapi_climb;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The chunk wrapped by the chunk view a level hands out for collisions ({@code CollisionGetter.m_7925_}), so that
 * {@code ClimberCollisions} can skip all-air sections. The code does not name the view's class, so this accessor has
 * no target yet.
 */
@Mixin(targets = {}, remap = false)
public interface ClimbableViewAccessor {
    // remap false keeps the field name chunk exactly as written.
    @Accessor(value = "chunk", remap = false)
    Object bons$climbChunk();
}
