/*
 * Exposes Forge CapabilityProvider's private valid flag as a generated getter, reached by casting
 * a provider to this interface.
 */
package bons.furious.mixin.supplementaries_lean;

import net.minecraftforge.common.capabilities.CapabilityProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads {@code CapabilityProvider}'s {@code valid} flag.
 */
@Mixin(value = CapabilityProvider.class, remap = false)
public interface CapabilityProviderValidAccessor {

	@Accessor(value = "valid", remap = false)
	boolean bons$suppCapsValid();
}
