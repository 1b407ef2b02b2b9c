/*
 * Gives each Level one EntityClassCounts.Storage, created with the level and reached through
 * CountedLevel.
 */
package bons.furious.mixin.crittersandcompanions_c2;

import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives every level its entity class counts (vanilla_entity_class_count_layer). */
@Mixin(value = Level.class, remap = false)
public abstract class LevelClassCountsMixin implements EntityClassCounts.CountedLevel {

    /**
     * Final and set in the field initializer, so it exists from construction and is never
     * replaced.
     */
    @Unique private final EntityClassCounts.Storage bons$classCounts = new EntityClassCounts.Storage();

    @Override
    public EntityClassCounts.Storage bons$classCountStorage() {
        return bons$classCounts;
    }
}
