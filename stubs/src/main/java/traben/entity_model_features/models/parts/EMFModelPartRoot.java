// Stand-in for Entity Model Features's traben.entity_model_features.models.parts.EMFModelPartRoot, written from this mod's calls.
package traben.entity_model_features.models.parts;

public class EMFModelPartRoot extends EMFModelPart {
}
