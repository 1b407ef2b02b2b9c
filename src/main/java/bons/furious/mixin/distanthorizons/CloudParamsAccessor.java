/*
 * Exposes three fields of Distant Horizons' CloudRenderHandler.CloudParams as getters: the integer
 * instance offsets along X and Z and the float width in blocks.
 */
package bons.furious.mixin.distanthorizons;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The cloud instance fields that {@link CloudRenderHandlerMixin}'s culling check reads. */
@Mixin(targets = "com.seibel.distanthorizons.core.render.renderer.CloudRenderHandler$CloudParams", remap = false)
public interface CloudParamsAccessor {
    @Accessor(value = "instanceOffsetX", remap = false)
    int bons$instanceOffsetX();

    @Accessor(value = "instanceOffsetZ", remap = false)
    int bons$instanceOffsetZ();

    /**
     * Declared float to match the field; an accessor whose type differs from its field fails when
     * applied.
     */
    @Accessor(value = "widthInBlocks", remap = false)
    float bons$widthInBlocks();
}
