/*
 * Wraps each new ResourceLocation(String) construction in RenderChickenSwell.renderChickenSwell.
 * Each construction returns what ChickenSwellModels.texture yields for that path, with the
 * constructor passed in as the original operation.
 */
package bons.furious.mixin.mobgrindingutils_coo49;

import bons.furious.patch.mobgrindingutils_coo49.ChickenSwellModels;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The swelling chicken's renderer creates its texture location through {@link ChickenSwellModels#texture}, so the
 * chicken texture's location is created once; the handler is static so that it fits either kind of listener.
 */
@Mixin(targets = "mob_grinding_utils.events.RenderChickenSwell", remap = false)
public abstract class ChickenSwellTextureMixin {
    /**
     * require = 0 keeps loading going when the renderer has no such construction. The wrap then
     * never fires, and the stock constructor runs on every call.
     */
    @WrapOperation(method = "renderChickenSwell(Lnet/minecraftforge/client/event/RenderLivingEvent$Post;)V",
            at = @At(value = "NEW", target = "(Ljava/lang/String;)Lnet/minecraft/resources/ResourceLocation;"),
            require = 0)
    private static ResourceLocation bons$mobgrindingutilsChickenSwellTexture(String path,
            Operation<ResourceLocation> original) {
        return ChickenSwellModels.texture(path, original);
    }
}
