/*
 * Adds an int slot to every EntityType, so CharmTypeMemo users can store and read a value per
 * type.
 */
package bons.furious.mixin.reliquary_charm;

import bons.furious.patch.reliquary_charm.CharmTypeMemo;

import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = EntityType.class, remap = false)
public abstract class EntityTypeCharmMemoMixin implements CharmTypeMemo {
    /**
     * It is 0 for every type until the setter is called.
     */
    @Unique private int bons$charmMemoValue;
    @Override public int bons$charmMemo() { return bons$charmMemoValue; }
    @Override public void bons$charmMemo(int value) { bons$charmMemoValue = value; }
}
