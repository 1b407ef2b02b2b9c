package bons.furious.mixin.emf_render;

import bons.furious.patch.emf_render.EmfRender;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

import traben.entity_model_features.models.animation.EMFAnimationEntityContext;
import traben.entity_model_features.models.animation.state.EMFEntityRenderState;

/**
 * EMF's animation expressions read entity variables through
 * {@code getEntityVariable(name, fallback)}. With {@code EmfRender.variableDefaults}
 * on and a plain {@code HashMap} variable map, one lookup answers both the present
 * and the absent case; otherwise the state's own {@code getOrDefault} is used.
 *
 * @see EmfRender
 */
@Mixin(
    value = EMFAnimationEntityContext.class,
    remap = false
)
public abstract class EmfVariableDefaultMixin {

    /** EMF's current entity render state. */
    @Shadow(remap = false)
    private static EMFEntityRenderState emfState;

    /**
     * @reason one HashMap lookup with the fallback as default
     */
    @Overwrite(remap = false)
    public static float getEntityVariable(final String name, final float fallback) {
        // No active entity state: answer with the fallback.
        if (emfState == null) {
            return fallback;
        }
        if (EmfRender.variableDefaults) {
            final Map variables = emfState.variableMap();
            // This is an exact class check, not instanceof: only a plain HashMap takes the single
            // lookup. Subclasses, other maps and a null map fall through to the state's own
            // getOrDefault below.
            if (variables != null && variables.getClass() == HashMap.class) {
                // ABSENT is a sentinel, so a missing key and a key mapped to null are told apart
                // in one lookup.
                final Object value = variables.getOrDefault(name, EmfRender.ABSENT);
                if (value == EmfRender.ABSENT) {
                    EmfRender.announceVariables();
                    return fallback;
                }
                if (value != null) {
                    // Stored values must be Float, and any other type throws ClassCastException
                    // here.
                    return (Float) value;
                }
                // present-but-null: defer to the state's own lookup.
            }
        }
        return emfState.variableMap().getOrDefault(name, fallback);
    }
}
