// Stand-in for Pufferfish's Attributes' net.puffish.attributesmod.mixin.EntityAttributeInstanceInvoker, written from this mod's calls.
package net.puffish.attributesmod.mixin;

import java.util.Set;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Its invoker mixin on AttributeInstance: the modifiers of one operation. */
public interface EntityAttributeInstanceInvoker {
    Set<AttributeModifier> invokeGetModifiersByOperation(AttributeModifier.Operation operation);
}
