/*
 * Provides a getter and setter for one WeaponMemo.Memo stored per Item, so WeaponMemo reads and
 * replaces it directly on the item.
 */
package bons.furious.patch.bettercombat_c49;

/**
 * What every {@code Item} carries for {@link WeaponMemo}: its remembered Better Combat attributes, held on the item
 * itself. {@code ItemWeaponMemoMixin} adds it to {@code Item}.
 */
public interface WeaponMemoHolder {
    WeaponMemo.Memo bons$bcMemo();

    void bons$bcSetMemo(WeaponMemo.Memo memo);
}
