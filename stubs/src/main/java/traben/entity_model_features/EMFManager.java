// Stand-in for Entity Model Features's traben.entity_model_features.EMFManager, written from this mod's calls.
package traben.entity_model_features;

public class EMFManager {
}
