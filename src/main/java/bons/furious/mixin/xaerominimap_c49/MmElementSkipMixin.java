/*
 * Wraps the minimap element handler so that each renderForRenderer call made from render goes
 * through EmptyElementSkip.render, and so that a provider's begin, hasNext and end calls inside
 * renderForRenderer are dropped whenever EmptyElementSkip.leftOut reports that provider. The
 * render wrapper gives EmptyElementSkip a map owned by this handler, the renderer, z, and the
 * original operation with its full argument list. EmptyElementSkip.render therefore decides
 * whether and how the original runs. The three provider wrappers share one test and differ only in
 * what a dropped call yields: nothing for begin and end, false for hasNext.
 */
package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.EmptyElementSkip;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.IdentityHashMap;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;
import xaero.hud.minimap.element.render.MinimapElementRendererHandler;

/**
 * Wrap the MiniMap element dispatch so that providers left out by {@link EmptyElementSkip}
 * skip their begin, hasNext and end calls.
 */
@Mixin(value = MinimapElementRendererHandler.class, remap = false)
public abstract class MmElementSkipMixin {

    /**
     * Identity-keyed map owned by this handler instance. This class only hands it to
     * EmptyElementSkip, which reads and writes the long[] values. It is created on first use, not
     * at construction.
     */
    @Unique
    private IdentityHashMap<Object, long[]> bons$xaerominimapC49Seen;

    /**
     * With require = 1 and allow = 1, the mixin fails to apply unless exactly one
     * renderForRenderer call site in render matches, so a change in the target's call structure
     * shows up at load time.
     */
    @WrapOperation(
            method = "render",
            require = 1,
            allow = 1,
            at = @At(
                    value = "INVOKE",
                    target = "Lxaero/hud/minimap/element/render/MinimapElementRendererHandler;renderForRenderer(Lxaero/hud/minimap/element/render/MinimapElementRenderer;Lnet/minecraft/client/gui/GuiGraphics;ILxaero/common/graphics/renderer/multitexture/MultiTextureRenderTypeRendererProvider;ILxaero/hud/minimap/element/render/MinimapElementRenderInfo;)I")
    )
    private int bons$xaerominimapC49ElementRender(
            MinimapElementRendererHandler instance,
            MinimapElementRenderer<?, ?> renderer,
            GuiGraphics graphics,
            int z,
            MultiTextureRenderTypeRendererProvider bufferSource,
            int scaledMouseX,
            MinimapElementRenderInfo info,
            Operation<Integer> original
    ) {
        // The field is read once into a local so that the null check and the call use the same
        // map. A @Unique field with no initializer starts null, so the first call builds the map.
        IdentityHashMap<Object, long[]> seen = bons$xaerominimapC49Seen;
        if (seen == null) {
            bons$xaerominimapC49Seen = seen = new IdentityHashMap<>();
        }

        // renderer and z appear twice: first as the values EmptyElementSkip inspects, then among
        // the arguments it forwards to original.call, with the handler instance first as a
        // non-static Operation expects. The returned int becomes the result of renderForRenderer
        // at this call site.
        return EmptyElementSkip.render(
                seen, renderer, z, original,
                instance, renderer, graphics, z, bufferSource, scaledMouseX, info
        );
    }

    /**
     * Each of the three provider wrappers calls EmptyElementSkip.leftOut on its own. begin,
     * hasNext and end stay consistent with each other only if leftOut gives the same answer
     * throughout one renderForRenderer pass.
     */
    @WrapOperation(
            method = "renderForRenderer",
            require = 1,
            allow = 1,
            at = @At(
                    value = "INVOKE",
                    target = "Lxaero/hud/minimap/element/render/MinimapElementRenderProvider;begin(Lxaero/hud/minimap/element/render/MinimapElementRenderLocation;Ljava/lang/Object;)V"
            )
    )
    private void bons$xaerominimapC49ElementBegin(
            MinimapElementRenderProvider<?, ?> instance,
            MinimapElementRenderLocation location,
            Object context,
            Operation<Void> original
    ) {
        if (EmptyElementSkip.leftOut(instance)) {
            return;
        }

        original.call(instance, location, context);
    }

    @WrapOperation(
            method = "renderForRenderer",
            require = 1,
            allow = 1,
            at = @At(
                    value = "INVOKE",
                    target = "Lxaero/hud/minimap/element/render/MinimapElementRenderProvider;hasNext(Lxaero/hud/minimap/element/render/MinimapElementRenderLocation;Ljava/lang/Object;)Z"
            )
    )
    private boolean bons$xaerominimapC49ElementHasNext(
            MinimapElementRenderProvider<?, ?> instance,
            MinimapElementRenderLocation location,
            Object context,
            Operation<Boolean> original
    ) {
        // Returning false reports that the provider has no further elements, without asking the
        // provider.
        if (EmptyElementSkip.leftOut(instance)) {
            return false;
        }

        return original.call(instance, location, context);
    }

    @WrapOperation(
            method = "renderForRenderer",
            require = 1,
            allow = 1,
            at = @At(
                    value = "INVOKE",
                    target = "Lxaero/hud/minimap/element/render/MinimapElementRenderProvider;end(Lxaero/hud/minimap/element/render/MinimapElementRenderLocation;Ljava/lang/Object;)V"
            )
    )
    private void bons$xaerominimapC49ElementEnd(
            MinimapElementRenderProvider<?, ?> instance,
            MinimapElementRenderLocation location,
            Object context,
            Operation<Void> original
    ) {
        // end is dropped for a left-out provider just as begin was, so the provider never receives
        // an end without its begin, provided leftOut answered the same both times.
        if (EmptyElementSkip.leftOut(instance)) {
            return;
        }

        original.call(instance, location, context);
    }
}
