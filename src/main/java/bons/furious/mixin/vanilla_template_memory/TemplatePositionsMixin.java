/*
 * Redirects every new BlockPos(int, int, int) in any StructureTemplate method to
 * TemplatePositions.at, which supplies the position object in place of the constructor.
 */
package bons.furious.mixin.vanilla_template_memory;

import bons.furious.patch.vanilla_template_memory.TemplatePositions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = StructureTemplate.class, remap = false)
public abstract class TemplatePositionsMixin {

    /**
     * Every new BlockPos(x, y, z) a structure template makes is taken from TemplatePositions,
     * which shares the positions inside its cube. The handler is static so that it serves the
     * template's static methods as well.
     */
    @Redirect(method = "*", require = 0, at = @At(value = "NEW", target = "(III)Lnet/minecraft/core/BlockPos;"))
    private static BlockPos bons$sharedPosition(int x, int y, int z) {
        // With require = 0, the mixin still applies without error when no method holds such a
        // construction. Callers receive whatever object TemplatePositions returns rather than a
        // freshly built one.
        return TemplatePositions.at(x, y, z);
    }
}
