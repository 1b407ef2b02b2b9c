package bons.furious.mixin.emf_render;

import bons.furious.patch.emf_render.EmfRender;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * EMFMath's anger tracker keeps an entry per entity in a map. When
 * {@code EmfRender.angerMapPrune} is on, the first {@code Map.put} in
 * {@code getAngerTime()} removes the entity's entry instead of storing one.
 */
@Pseudo
@Mixin(
    targets = "traben.entity_model_features.models.animation.math.EMFMath",
    remap = false
)
public abstract class EmfMathAngerMapMixin {

    // Only the first put (ordinal 0) is matched.
    @WrapOperation(
        method = "getAngerTime()F",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;",
            ordinal = 0,
            remap = false
        ),
        require = 0,
        expect = 0
    )
    private static Object bons$angerEndedMath(
        final Map<Object, Object> angerData,
        final Object entity,
        final Object timeAngered,
        final Operation<Object> original
    ) {
        // With pruning on, the put never stores and the entity's entry is removed instead. remove
        // returns the prior value just as put would, so the put's result reads the same to its
        // caller. With pruning off, the original put runs unchanged.
        if (EmfRender.angerMapPrune) {
            EmfRender.announceAnger();
            return angerData.remove(entity);
        }
        return original.call(angerData, entity, timeAngered);
    }
}
