package bons.furious.mixin.curios_presence;

import net.minecraftforge.common.capabilities.CapabilityDispatcher;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Direct handle to the providers held by Forge's capability dispatcher.
@Mixin(value = CapabilityDispatcher.class, remap = false)
public interface CapabilityDispatcherCuriosLookupAccessor {

    /// The dispatcher's provider array.
    @Accessor(value = "caps", remap = false)
    ICapabilityProvider[] bons$lookupProviders();
}
