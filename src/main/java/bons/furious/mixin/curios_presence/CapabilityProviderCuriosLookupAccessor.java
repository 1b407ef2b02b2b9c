package bons.furious.mixin.curios_presence;

import net.minecraftforge.common.capabilities.CapabilityDispatcher;
import net.minecraftforge.common.capabilities.CapabilityProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Direct fields of Forge's capability provider.
@Mixin(value = CapabilityProvider.class, remap = false)
public interface CapabilityProviderCuriosLookupAccessor {

    /// Whether the provider's capabilities are still valid.
    @Accessor(value = "valid", remap = false)
    boolean bons$lookupCapsValid();

    /// The provider's capability dispatcher, read straight from the field.
    @Accessor(value = "capabilities", remap = false)
    CapabilityDispatcher bons$lookupDispatcher();
}
