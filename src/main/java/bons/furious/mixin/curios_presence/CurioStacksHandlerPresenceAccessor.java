package bons.furious.mixin.curios_presence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import top.theillusivec4.curios.common.inventory.CurioStacksHandler;

/// Reads the stacks handler's pending update flag.
@Mixin(value = CurioStacksHandler.class, remap = false)
public interface CurioStacksHandlerPresenceAccessor {

    /// Whether the handler has an update pending.
    @Accessor(value = "update", remap = false)
    boolean bons$presencePendingUpdate();
}
