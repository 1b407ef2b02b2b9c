// Stand-in for Entity Model Features's traben.entity_model_features.models.parts.EMFModelPart, written from this mod's calls.
package traben.entity_model_features.models.parts;

public class EMFModelPart {
}
