/*
 * Wraps EntityLookup's m_156814_ and m_156822_, so each call reads the by-id map entry for the
 * entity before and after the original runs and passes both entries to EntityClassCounts.changed.
 */
package bons.furious.mixin.crittersandcompanions_c2;

import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntityLookup;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Feeds the entity class counts (vanilla_entity_class_count_layer): the entry of the entity's id is read before
 * and after each add and remove of a level's entity lookup, and its change is counted into the entity's level.
 */
@Mixin(value = EntityLookup.class, remap = false)
public abstract class EntityLookupClassCountsMixin {

    /**
     * The lookup's own id-to-entity map, read directly to see what the original call did to it.
     */
    @Shadow @Final private Int2ObjectMap<?> f_156807_;

    @WrapMethod(method = "m_156814_")
    private void bons$countAdded(EntityAccess entity, Operation<Void> original) {
        bons$count(entity, original);
    }

    @WrapMethod(method = "m_156822_")
    private void bons$countRemoved(EntityAccess entity, Operation<Void> original) {
        bons$count(entity, original);
    }

    /**
     * Example: for a fresh add, before is null and after is the entity; for a remove, the entity
     * and then null. Other pairs arise when the id was already taken or was missing.
     */
    private void bons$count(EntityAccess entity, Operation<Void> original) {
        // The id is read once, before the call, so both reads use the same key.
        int id = entity.m_19879_();
        Object before = f_156807_.get(id);
        original.call(entity);
        // Runs only if the original returns normally; an exception skips the count.
        EntityClassCounts.changed(before, f_156807_.get(id));
    }
}
