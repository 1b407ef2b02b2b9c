/*
 * Exposes the f_74645_ block-info list of a StructureTemplate.Palette.
 * StructureTemplateTopAirMixin casts each palette to this interface and hands that list to
 * TopAirTrim.trim.
 */
package bons.furious.mixin.vanilla_template_memory;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = StructureTemplate.Palette.class, remap = false)
public interface PaletteBlocksAccess {

    @Accessor(value = "f_74645_", remap = false)
    List<StructureTemplate.StructureBlockInfo> bons$blocks();
}
