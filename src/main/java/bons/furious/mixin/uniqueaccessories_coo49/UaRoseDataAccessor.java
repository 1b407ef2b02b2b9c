/*
 * Exposes Entity's persistentData tag as UaRoseCandidates.Data, so rose-candidate code can read it
 * by casting an Entity; Mixin generates the getter.
 */
package bons.furious.mixin.uniqueaccessories_coo49;

import bons.furious.patch.uniqueaccessories_coo49.UaRoseCandidates;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Entity.class, remap = false)
public interface UaRoseDataAccessor extends UaRoseCandidates.Data {

    @Accessor(value = "persistentData", remap = false)
    @Override
    CompoundTag bons$uniqueaccessoriesCoo49RoseData();

}
