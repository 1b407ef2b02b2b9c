/*
 * Wraps each new ArrayList(Collection) construction in RenderLevelLast.renderAreaPreviews. Each
 * construction returns whatever AreaPreviews.copyFree gives back for that collection, with the
 * constructor passed in as the operation.
 */
package bons.furious.mixin.justdirethings_coo49;

import bons.furious.patch.justdirethings_coo49.AreaPreviews;

import com.direwolf20.justdirethings.client.events.RenderLevelLast;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.ArrayList;
import java.util.Collection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// routes the area preview's copy of each chunk's block entity values through AreaPreviews.
@Mixin(value = RenderLevelLast.class, remap = false)
public abstract class AreaPreviewNoCopyMixin {

    /**
     * require = 1 makes loading fail if no such constructor call is found, instead of silently
     * leaving the copy unwrapped.
     */
    @WrapOperation(method = "renderAreaPreviews",
            at = @At(value = "NEW", target = "(Ljava/util/Collection;)Ljava/util/ArrayList;"),
            require = 1)
    private static ArrayList bons$justdirethingsAreaPreviewNoCopy(final Collection values, final Operation<ArrayList> op) {
        return AreaPreviews.copyFree(values, op);
    }
}
