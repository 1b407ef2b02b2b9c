/*
 * Adds one volatile Object field to every Block and implements ElysiumMemoHolder's getter and
 * setter directly over it.
 */
package bons.furious.mixin.elysium_sound_memo;

import bons.furious.patch.elysium_sound_memo.ElysiumMemoHolder;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives each block the slot ElysiumSoundMemo keeps its sound transformer memo in. */
@Mixin(value = Block.class, remap = false)
public abstract class BlockElysiumMemoMixin implements ElysiumMemoHolder {
    /**
     * Volatile, so a memo set on one thread is visible to readers on another. It stays null until
     * bons$setElyMemo is called, and the setter overwrites without checking.
     */
    @Unique private volatile Object bons$elyMemo;

    @Override
    public Object bons$elyMemo() {
        return bons$elyMemo;
    }

    @Override
    public void bons$setElyMemo(Object memo) {
        bons$elyMemo = memo;
    }
}
