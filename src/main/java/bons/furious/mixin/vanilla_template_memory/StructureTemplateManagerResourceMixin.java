/*
 * Brackets every call of StructureTemplateManager.m_230427_ with TopAirTrim.enterResource() at
 * entry and TopAirTrim.exitResource() on return. That method takes a ResourceLocation and yields
 * an Optional<StructureTemplate>. StructureTemplateTopAirMixin trims a template only while
 * TopAirTrim.fromResource() is true.
 */
package bons.furious.mixin.vanilla_template_memory;

import bons.furious.patch.vanilla_template_memory.TopAirTrim;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = StructureTemplateManager.class, remap = false)
public abstract class StructureTemplateManagerResourceMixin {

    @Inject(method = "m_230427_", at = @At("HEAD"))
    private void bons$resourceStart(ResourceLocation location,
                                    CallbackInfoReturnable<Optional<StructureTemplate>> returnable) {
        TopAirTrim.enterResource();
    }

    /**
     * Injected at RETURN, so it runs on each normal return path of m_230427_. The location and the
     * returned template are not looked at.
     */
    @Inject(method = "m_230427_", at = @At("RETURN"))
    private void bons$resourceEnd(ResourceLocation location,
                                  CallbackInfoReturnable<Optional<StructureTemplate>> returnable) {
        TopAirTrim.exitResource();
    }
}
