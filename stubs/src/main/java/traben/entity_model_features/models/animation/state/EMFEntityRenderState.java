// Stand-in for Entity Model Features's traben.entity_model_features.models.animation.state.EMFEntityRenderState, written from this mod's calls.
package traben.entity_model_features.models.animation.state;

import java.util.HashMap;
import java.util.Map;

public class EMFEntityRenderState {
    private final Map<String, Float> variables = new HashMap<>();

    public Map<String, Float> variableMap() {
        return variables;
    }
}
