// Stand-in for Entity Model Features's traben.entity_model_features.models.jem_objects.EMFJemData, written from this mod's calls.
package traben.entity_model_features.models.jem_objects;

public class EMFJemData {
}
