/*
 * Contract for an object that carries a kept list of model parts and a kept name-to-box map, each
 * read through a getter and replaced through a setter.
 */
package bons.furious.patch.lionfish_models;

import com.github.L_Ender.lionfishapi.client.model.tools.AdvancedModelBox;

import java.util.HashMap;
import java.util.Optional;

public interface PartsHolder {
    Iterable<AdvancedModelBox> bons$keptParts();
    void bons$setKeptParts(Iterable<AdvancedModelBox> parts);
    HashMap<String, Optional<AdvancedModelBox>> bons$keptBones();
    void bons$setKeptBones(HashMap<String, Optional<AdvancedModelBox>> bones);
}
