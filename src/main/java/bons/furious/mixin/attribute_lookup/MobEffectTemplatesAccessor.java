/*
 * Generates a getter for MobEffect's private attribute-template map, read by casting a MobEffect
 * to this interface.
 */
package bons.furious.mixin.attribute_lookup;

import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads {@link MobEffect}'s attribute-template map.
 */
@Mixin(value = MobEffect.class, remap = false)
public interface MobEffectTemplatesAccessor {

    /**
     * Returns the map held in the field, so edits to it change the effect's templates.
     */
    @Accessor(value = "f_19446_", remap = false)
    Map<Attribute, AttributeModifier> bons$refreshTemplates();
}
