// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart, written from this mod's calls.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.stream.Stream;

/**
 * resetPose does nothing here, unlike Minecraft, where it restores the part's initial pose.
 */
public class ModelPart {
    /** children, by name */
    private final Map<String, ModelPart> f_104213_;

    public ModelPart(Map<String, ModelPart> children) {
        this.f_104213_ = children;
    }

    /** getAllParts: this part and every part below it. */
    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), f_104213_.values().stream().flatMap(ModelPart::m_171331_));
    }

    /** hasChild */
    public boolean m_233562_(String name) {
        return f_104213_.containsKey(name);
    }

    /** resetPose: the stand-in part keeps no pose to put back. */
    public void m_233569_() {
    }
}
