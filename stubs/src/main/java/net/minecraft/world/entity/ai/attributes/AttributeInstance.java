// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    /** modifierById */
    private final Map<UUID, AttributeModifier> f_22090_ = new HashMap<>();
    /** permanentModifiers */
    private final Set<AttributeModifier> f_22091_ = new HashSet<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
    }

    /** getModifier */
    public AttributeModifier m_22111_(UUID id) {
        return f_22090_.get(id);
    }

    /** addTransientModifier */
    public void m_22118_(AttributeModifier modifier) {
        if (f_22090_.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    /** addPermanentModifier */
    public void m_22125_(AttributeModifier modifier) {
        m_22118_(modifier);
        f_22091_.add(modifier);
    }

    /** removeModifier(UUID) */
    public void m_22127_(UUID id) {
        AttributeModifier modifier = f_22090_.remove(id);
        if (modifier != null) f_22091_.remove(modifier);
    }

    private final Map<UUID, AttributeModifier> modifierById = new HashMap<>();

    /** getAttribute */
    public Attribute m_22099_() {
        return attribute;
    }
}
