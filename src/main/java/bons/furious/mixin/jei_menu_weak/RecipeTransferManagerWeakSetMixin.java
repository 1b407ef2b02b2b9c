/*
 * While WeakMenuSet.enabled is true, replaces the contains and add calls on sets inside JEI's
 * getMenuType with a WeakMenuSet held per manager. Lookups check the weak set first and fall back
 * to the original set, so entries recorded before enabling still match, while new additions go
 * only to the weak set.
 */
package bons.furious.mixin.jei_menu_weak;

import bons.furious.patch.jei_menu_weak.WeakMenuSet;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Set;

import mezz.jei.library.recipes.RecipeTransferManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/*
 * Redirects the transfer manager's set lookups in getMenuType to a weak set,
 * so remembered menu classes are not kept alive by the memo.
 */
@Mixin(value = RecipeTransferManager.class, remap = false)
public abstract class RecipeTransferManagerWeakSetMixin {

    @Unique
    private WeakMenuSet bons$unsupported;

    @Unique
    private WeakMenuSet bons$unsupported() {
        // Created on the first call and then kept in the field for this manager, so every later
        // lookup and add uses the same set.
        WeakMenuSet t = bons$unsupported;
        if (t == null) {
            bons$unsupported = t = new WeakMenuSet();
        }
        return t;
    }

    @WrapOperation(method = "getMenuType",
            at = @At(value = "INVOKE", target = "Ljava/util/Set;contains(Ljava/lang/Object;)Z"))
    private boolean bons$weakContains(final Set<?> known, final Object menuClass,
            final Operation<Boolean> op) {
        if (!WeakMenuSet.enabled) {
            return op.call(known, menuClass);
        }
        // The short-circuit means the original set is consulted only when the weak set misses.
        return bons$unsupported().contains(menuClass) || op.call(known, menuClass);
    }

    @WrapOperation(method = "getMenuType",
            at = @At(value = "INVOKE", target = "Ljava/util/Set;add(Ljava/lang/Object;)Z"))
    private boolean bons$weakAdd(final Set<?> known, final Object menuClass,
            final Operation<Boolean> op) {
        if (!WeakMenuSet.enabled) {
            return op.call(known, menuClass);
        }
        // The original set is left untouched; the caller gets the weak set's add result in place
        // of the original one.
        return bons$unsupported().add(menuClass);
    }
}
