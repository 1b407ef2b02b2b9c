/*
 * Mixin accessor that exposes two AttributeInstance fields: a getter for the modifier set f_22091_
 * and a setter for the boolean f_22093_.
 */
package bons.furious.mixin.tonsofenchants_coo49;

import java.util.Set;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = AttributeInstance.class, remap = false)
public interface ToeAttributeInstanceAccessor {
    @Accessor(value = "f_22091_", remap = false)
    Set<AttributeModifier> bons$tonsofenchantsCoo49Permanent();

    /**
     * The void, one-argument form makes Mixin generate a field write instead of a read.
     */
    @Accessor(value = "f_22093_", remap = false)
    void bons$tonsofenchantsCoo49Dirty(boolean value);
}
