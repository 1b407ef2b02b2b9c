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

    /** getAttribute */
    public Attribute m_22099_() {
        return attribute;
    }

    /** getModifiers(operation) */
    public Set<AttributeModifier> m_22104_(AttributeModifier.Operation operation) {
        Set<AttributeModifier> found = new HashSet<>();
        for (AttributeModifier modifier : f_22090_.values()) if (modifier.m_22217_() == operation) found.add(modifier);
        return found;
    }

    /** getValue: the modifiers applied to a base of 0 (the stand-in's attributes keep no base value). */
    public double m_22135_() {
        double base = 0.0;
        for (AttributeModifier m : m_22104_(AttributeModifier.Operation.ADDITION)) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : m_22104_(AttributeModifier.Operation.MULTIPLY_BASE)) value += base * m.m_22218_();
        for (AttributeModifier m : m_22104_(AttributeModifier.Operation.MULTIPLY_TOTAL)) value *= 1.0 + m.m_22218_();
        // Unlike Minecraft, the total skips the attribute's sanitizeValue and is recomputed on
        // each call, with no cache or dirty callback.
        return value;
    }
}
