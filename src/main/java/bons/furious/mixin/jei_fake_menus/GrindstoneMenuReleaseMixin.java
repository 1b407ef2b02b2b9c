/*
 * Hooks JEI's grindstone helper so that, right after the fake grindstone menu is written to the
 * GRINDSTONE_MENU static field, that same menu is reported to FakeMenuRelease.grindstoneCreated.
 */
package bons.furious.mixin.jei_fake_menus;

import bons.furious.patch.jei_fake_menus.FakeMenuRelease;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.inventory.GrindstoneMenu;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// same shape as AnvilMenuReleaseMixin for the grindstone fake menu.
@Mixin(targets = "mezz.jei.library.plugins.vanilla.grindstone.GrindstoneHelper", remap = false)
public abstract class GrindstoneMenuReleaseMixin {

    @WrapOperation(method = "getFakeGrindstoneMenu",
            at = @At(value = "FIELD",
                    target = "Lmezz/jei/library/plugins/vanilla/grindstone/GrindstoneHelper;GRINDSTONE_MENU:Lnet/minecraft/world/inventory/GrindstoneMenu;",
                    opcode = Opcodes.PUTSTATIC))
    private static void bons$menuCreated(final GrindstoneMenu menu, final Operation<Void> op) {
        // The original store runs first, so JEI's field assignment is kept and the menu is already
        // cached when the release hook receives it.
        op.call(menu);
        FakeMenuRelease.grindstoneCreated(menu);
    }
}
