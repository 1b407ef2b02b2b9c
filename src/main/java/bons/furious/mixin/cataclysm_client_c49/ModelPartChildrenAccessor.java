package bons.furious.mixin.cataclysm_client_c49;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the raw {@code children} map on {@link ModelPart}. */
@Mixin(value = ModelPart.class, remap = false)
public interface ModelPartChildrenAccessor {

    /**
     * Returns the part's own children map, so edits to it change the model tree.
     */
    @Accessor(value = "f_104213_", remap = false)
    Map<String, ModelPart> bons$cataclysmChildren();

}
