/*
 * After StructureTemplate.m_246595_ fills the template from a CompoundTag, trims each palette's
 * block list through TopAirTrim, but only when TopAirTrim.fromResource() is true. The cut-off
 * passed to each trim is the largest m_123342_() value over the entities in f_74483_. Every
 * trimmed template bumps the shared TopAirTrim.TEMPLATES counter.
 */
package bons.furious.mixin.vanilla_template_memory;

import bons.furious.patch.vanilla_template_memory.TopAirTrim;

import java.util.List;

import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = StructureTemplate.class, remap = false)
public abstract class StructureTemplateTopAirMixin {

    @Shadow
    @Final
    private List<StructureTemplate.Palette> f_74482_;

    @Shadow
    @Final
    private List<StructureTemplate.StructureEntityInfo> f_74483_;

    @Inject(method = "m_246595_", at = @At("RETURN"))
    private void bons$trimTopAir(HolderGetter<Block> getter, CompoundTag tag, CallbackInfo info) {
        if (!TopAirTrim.fromResource()) {
            return;
        }

        // Starts at Integer.MIN_VALUE, so a template with no entities passes that value to trim.
        // Entities with values 2 and 5 give 5.
        int highestY = Integer.MIN_VALUE;
        for (StructureTemplate.StructureEntityInfo entityInfo : f_74483_) {
            highestY = Math.max(highestY, entityInfo.f_74684_.m_123342_());
        }

        // Every palette gets the same highestY. The cast through Object lets the accessor
        // interface applied by the mixin be used on the vanilla Palette type.
        for (StructureTemplate.Palette palette : f_74482_) {
            TopAirTrim.trim(((PaletteBlocksAccess) (Object) palette).bons$blocks(), highestY);
        }

        // Counts only templates that got past the fromResource check; skipped ones returned early.
        TopAirTrim.TEMPLATES.incrementAndGet();
    }
}
