// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    public AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    /** hasAttribute */
    public boolean m_22258_(Attribute attribute) {
        return instances.containsKey(attribute);
    }
}
