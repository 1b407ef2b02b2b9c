// Stand-in for Entity Model Features's traben.entity_model_features.models.animation.math.methods.emf.NBTMethod, written from this mod's calls.
package traben.entity_model_features.models.animation.math.methods.emf;

public class NBTMethod {
}
