package bons.furious.mixin.capability_callers;

import net.minecraftforge.common.capabilities.CapabilityDispatcher;
import net.minecraftforge.common.capabilities.CapabilityProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The capability state of Forge's provider that the caller handle tables check before serving an entry. */
@Mixin(value = CapabilityProvider.class, remap = false)
public interface CapabilityProviderCallerStateAccessor {

    /** Whether the provider's capabilities are still valid. */
    @Accessor(value = "valid", remap = false)
    boolean bons$callerCapsValid();

    /** The provider's dispatcher, the identity a table is kept for. */
    @Accessor(value = "capabilities", remap = false)
    CapabilityDispatcher bons$callerCapDispatcher();
}
