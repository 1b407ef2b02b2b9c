package bons.furious.mixin.curios_presence;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability;

/// Direct fields of Curios's capability provider.
@Mixin(value = CurioInventoryCapability.Provider.class, remap = false)
public interface CuriosProviderLookupAccessor {

    /// The provider's inventory optional.
    @Accessor(value = "optional", remap = false)
    LazyOptional<ICuriosItemHandler> bons$lookupOptional();

    /// The provider's wearer.
    @Accessor(value = "wearer", remap = false)
    LivingEntity bons$lookupWearer();
}
