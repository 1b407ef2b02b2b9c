/*
 * Exposes the same two AttributeMap fields as the reapply accessor under different getter names,
 * so the two interfaces declare no shared method.
 */
package bons.furious.mixin.attribute_lookup;

import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads {@link AttributeMap}'s instance map and supplier for the effect refresh check.
 */
@Mixin(value = AttributeMap.class, remap = false)
public interface AttributeMapRefreshAccessor {

    /**
     * Returns the live instance map field.
     */
    @Accessor(value = "f_22139_", remap = false)
    Map<Attribute, AttributeInstance> bons$refreshInstances();

    /**
     * Returns the supplier field as stored.
     */
    @Accessor(value = "f_22141_", remap = false)
    AttributeSupplier bons$refreshSupplier();
}
