/*
 * Exposes AttributeInstance's f_22090_ field, a map from UUID to AttributeModifier, through
 * bons$puffishattributesCoo49ById(). The accessor returns the field's own map object, so changes
 * made through it act on the instance.
 */
package bons.furious.mixin.puffishattributes_coo49;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = AttributeInstance.class, remap = false)
public interface PuffishModifierMapAccessor {

    @Accessor(value = "f_22090_", remap = false)
    Map<UUID, AttributeModifier> bons$puffishattributesCoo49ById();
}
