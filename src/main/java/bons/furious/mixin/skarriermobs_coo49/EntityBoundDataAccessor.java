/*
 * Exposes Entity's persistentData compound tag through a mixin accessor, so code can cast an
 * entity to this interface and read that tag directly.
 */
package bons.furious.mixin.skarriermobs_coo49;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Entity.class, remap = false)
public interface EntityBoundDataAccessor {

    @Accessor(value = "persistentData", remap = false)
    CompoundTag bons$skarriermobsCoo49BoundData();
}
