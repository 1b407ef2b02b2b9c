/*
 * Adds a memo slot to Item, so any item cast to WeaponMemoHolder can read or replace its
 * WeaponMemo.Memo.
 */
package bons.furious.mixin.bettercombat_c49;

import bons.furious.patch.bettercombat_c49.WeaponMemo;
import bons.furious.patch.bettercombat_c49.WeaponMemoHolder;

import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives every {@link Item} the slot {@link WeaponMemo} keeps its remembered attributes in. */
@Mixin(value = Item.class, remap = false)
public abstract class ItemWeaponMemoMixin implements WeaponMemoHolder {
    /**
     * Volatile so a memo set on one thread is seen by readers on others. It stays null until it is
     * first set.
     */
    @Unique
    private volatile WeaponMemo.Memo bons$bcMemo;

    @Override
    public WeaponMemo.Memo bons$bcMemo() {
        return bons$bcMemo;
    }

    @Override
    public void bons$bcSetMemo(WeaponMemo.Memo memo) {
        bons$bcMemo = memo;
    }
}
