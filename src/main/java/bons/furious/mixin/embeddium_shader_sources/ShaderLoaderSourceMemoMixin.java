/*
 * Wraps the static ShaderLoader.getShaderSource lookup so that every call, with its resource name
 * and the original loader as an Operation, goes to ShaderSources. ShaderSources alone decides when
 * the original read runs.
 */
package bons.furious.mixin.embeddium_shader_sources;

import bons.furious.patch.embeddium_shader_sources.ShaderSources;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import me.jellysquid.mods.sodium.client.gl.shader.ShaderLoader;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Shader sources are answered through {@link ShaderSources}, which keeps what it has read.
 *
 * @see ShaderSources
 */
@Mixin(value = ShaderLoader.class, remap = false)
public abstract class ShaderLoaderSourceMemoMixin {

    @WrapMethod(method = "getShaderSource(Lnet/minecraft/resources/ResourceLocation;)Ljava/lang/String;")
    private static String bons$keptSource(
        final ResourceLocation name,
        final Operation<String> original
    ) {
        // Returned unchanged with no handling here, so any exception from ShaderSources or the
        // original read reaches the caller of getShaderSource.
        return ShaderSources.source(name, original);
    }
}
