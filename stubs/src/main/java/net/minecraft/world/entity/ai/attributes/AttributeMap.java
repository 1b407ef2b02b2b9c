// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeMap {
    /** attributes */
    private final Map<Attribute, AttributeInstance> f_22139_ = new HashMap<>();
    /** supplier */
    private final AttributeSupplier f_22141_;

    public AttributeMap(AttributeSupplier supplier) {
        this.f_22141_ = supplier;
    }

    /** getInstance: made on first use for an attribute the supplier has, else null. */
    public AttributeInstance m_22146_(Attribute attribute) {
        // The instance is fresh and empty, while Minecraft copies the supplier's base value and
        // modifiers.
        return f_22141_.m_22258_(attribute) ? f_22139_.computeIfAbsent(attribute, AttributeInstance::new) : null;
    }
}
