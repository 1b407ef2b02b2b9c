// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect, written from this mod's calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    /** category */
    private final MobEffectCategory f_19447_;

    protected MobEffect(MobEffectCategory category, int color) {
        // The colour is dropped and no description id is set, so m_19481_ gives null, unlike the
        // game, which derives the id from the effect's registry key.
        this(category, (String) null);
    }

    private MobEffect(MobEffectCategory category, String descriptionId) {
        this.f_19447_ = category;
        this.descriptionId = descriptionId;
    }

    /** isBeneficial */
    public boolean m_19486_() {
        return f_19447_ == MobEffectCategory.BENEFICIAL;
    }

    /** attributeModifiers */
    private final Map<Attribute, AttributeModifier> f_19446_ = new LinkedHashMap<>();

    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this(MobEffectCategory.NEUTRAL, descriptionId);
    }

    /** getDescriptionId */
    public String m_19481_() {
        return descriptionId;
    }

    /** addAttributeModifier */
    public MobEffect m_19472_(Attribute attribute, String id, double amount, AttributeModifier.Operation operation) {
        f_19446_.put(attribute, new AttributeModifier(UUID.fromString(id), m_19481_(), amount, operation));
        return this;
    }

    /** addAttributeModifiers: the templates, scaled to the amplifier and named after it, stored permanent. */
    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : f_19446_.entrySet()) {
            AttributeInstance instance = map.m_22146_(e.getKey());
            if (instance == null) continue;
            AttributeModifier template = e.getValue();
            instance.m_22127_(template.m_22209_());
            instance.m_22125_(new AttributeModifier(template.m_22209_(), m_19481_() + " " + amplifier,
                    m_7048_(amplifier, template), template.m_22217_()));
        }
    }

    /** removeAttributeModifiers */
    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : f_19446_.entrySet()) {
            AttributeInstance instance = map.m_22146_(e.getKey());
            if (instance != null) instance.m_22127_(e.getValue().m_22209_());
        }
    }

    /** getAttributeModifierValue */
    public double m_7048_(int amplifier, AttributeModifier modifier) {
        return modifier.m_22218_() * (amplifier + 1);
    }
}
