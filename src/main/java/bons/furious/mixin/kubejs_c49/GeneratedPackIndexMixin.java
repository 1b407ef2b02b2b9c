/*
 * Intercepts resource listing for KubeJS generated packs. For the pack's own type, it answers from
 * a cached GeneratedPackIndex.Index and cancels the original method. The index lives in a volatile
 * field, is checked against the current generated map with Index.of, and is rebuilt by
 * GeneratedPackIndex.build when it is absent or stale. In shadow mode it is also passed to
 * GeneratedPackIndex.shadow before visit feeds the output.
 */
package bons.furious.mixin.kubejs_c49;

import bons.furious.patch.kubejs_c49.GeneratedPackIndex;

import dev.latvian.mods.kubejs.script.data.GeneratedData;
import dev.latvian.mods.kubejs.script.data.GeneratedResourcePack;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * Serves resource listing for KubeJS generated packs from a lazily built
 * namespace/path index instead of filtering all generated resources on every
 * request. The index is rebuilt whenever it does not match the current
 * generated map.
 */
@Mixin(value = GeneratedResourcePack.class, remap = false)
public abstract class GeneratedPackIndexMixin {

    @Shadow
    @Final
    private PackType packType;

    @Unique
    private volatile GeneratedPackIndex.Index bons$kubejsC49Index;

    @Shadow
    public abstract Map<ResourceLocation, GeneratedData> getGenerated();

    @Inject(method = "m_8031_(Lnet/minecraft/server/packs/PackType;Ljava/lang/String;Ljava/lang/String;Lnet/minecraft/server/packs/PackResources$ResourceOutput;)V",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$kubejsC49List(final PackType type, final String namespace,
            final String path, final PackResources.ResourceOutput output, final CallbackInfo ci) {
        // When the feature is disabled, or the request is for another pack type, the method
        // returns without cancelling, so the original listing runs.
        if (!GeneratedPackIndex.enabled || type != this.packType) {
            return;
        }
        // normalize the path prefix to end with a slash
        final String prefix = path.endsWith("/") ? path : path + "/";
        final Map<ResourceLocation, GeneratedData> generated = this.getGenerated();

        // The volatile field is read once into a local, so the staleness check and the visit use
        // the same index even if another thread rebuilds it meanwhile.
        GeneratedPackIndex.Index index = bons$kubejsC49Index;
        if (index == null || !index.of(generated)) {
            bons$kubejsC49Index = index = GeneratedPackIndex.build(generated);
        }
        if (GeneratedPackIndex.SHADOW) {
            GeneratedPackIndex.shadow(generated, index, namespace, prefix);
        }
        GeneratedPackIndex.visit(index, namespace, prefix, output);
        // Cancelling skips the original filtering pass, so the output receives only what visit
        // supplied.
        ci.cancel();
    }
}
