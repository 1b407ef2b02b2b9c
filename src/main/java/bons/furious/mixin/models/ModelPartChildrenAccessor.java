/*
 * Exposes ModelPart's map of child parts, keyed by String, so that BoneLookupMixin can walk the
 * part tree.
 */
package bons.furious.mixin.models;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ModelPart.class, remap = false)
public interface ModelPartChildrenAccessor {
    /**
     * Mixin generates the body, which returns the map the field holds.
     */
    @Accessor("f_104213_")
    Map<String, ModelPart> bons$children();
}
