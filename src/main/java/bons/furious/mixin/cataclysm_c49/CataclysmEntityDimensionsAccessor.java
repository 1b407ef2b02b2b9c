package bons.furious.mixin.cataclysm_c49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the raw {@code dimensions} field on {@link Entity}. */
@Mixin(value = Entity.class, remap = false)
public interface CataclysmEntityDimensionsAccessor {

    /**
     * With remap off, the SRG field name is used as written, so it must match the runtime field
     * name exactly.
     */
    @Accessor(value = "f_19815_", remap = false)
    EntityDimensions bons$cataclysmDimensions();

}
