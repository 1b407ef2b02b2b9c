// Stand-in for Entity Model Features's traben.entity_model_features.models.animation.EMFAnimationEntityContext, written from this mod's calls.
package traben.entity_model_features.models.animation;

import traben.entity_model_features.models.animation.state.EMFEntityRenderState;

public class EMFAnimationEntityContext {
    /** The entity render state animations are evaluated for, null between entities. */
    private static EMFEntityRenderState emfState;
}
