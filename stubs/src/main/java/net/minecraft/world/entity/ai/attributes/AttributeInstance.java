// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Map<UUID, AttributeModifier> modifierById = new HashMap<>();

    /** getModifier */
    public AttributeModifier m_22111_(UUID id) {
        return modifierById.get(id);
    }

    /** addPermanentModifier */
    public void m_22125_(AttributeModifier modifier) {
        if (modifierById.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }
}
