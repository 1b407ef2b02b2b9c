/*
 * Hooks JEI's anvil helper in two places: once the fake anvil menu has been written to its static
 * field, that menu is reported to FakeMenuRelease.anvilCreated, and each level-cost computation
 * first runs unchanged, then goes through FakeMenuRelease.shadowCost when SHADOW is set.
 */
package bons.furious.mixin.jei_fake_menus;

import bons.furious.patch.jei_fake_menus.FakeMenuRelease;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import mezz.jei.library.plugins.vanilla.anvil.AnvilHelper;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// JEI's fake AnvilMenu is stored into a static field when it is created;
// wrapping that store hooks its creation.
@Mixin(value = AnvilHelper.class, remap = false)
public abstract class AnvilMenuReleaseMixin {

    @WrapOperation(method = "getFakeAnvilMenu",
            at = @At(value = "FIELD",
                    target = "Lmezz/jei/library/plugins/vanilla/anvil/AnvilHelper;ANVIL_MENU:Lnet/minecraft/world/inventory/AnvilMenu;",
                    opcode = Opcodes.PUTSTATIC))
    private static void bons$menuCreated(final AnvilMenu menu, final Operation<Void> op) {
        op.call(menu);
        // Runs only after the original store, so JEI's static field already holds the menu when
        // FakeMenuRelease is told about it.
        FakeMenuRelease.anvilCreated(menu);
    }

    // shadow mode hands the computed cost to FakeMenuRelease for comparison.
    @WrapMethod(method = "findLevelsCost")
    private static int bons$shadowCost(final ItemStack first, final ItemStack second,
            final Operation<Integer> op) {
        final int cost = op.call(first, second);
        // With SHADOW off, the original cost is returned as is; with it on, whatever shadowCost
        // returns replaces the cost the caller sees.
        return FakeMenuRelease.SHADOW ? FakeMenuRelease.shadowCost(first, second, cost) : cost;
    }
}
