/*
 * Narrows the segmented buffer builder's sort-on-upload decision. Wherever the listed methods ask
 * shouldSortOnUpload for a type, the answer also becomes false when SortSkip.leaveOutSort(type)
 * lets that type go unsorted. The target class is named only as a string, and @Pseudo lets the
 * mixin apply to it.
 */
package bons.furious.mixin.oculus_passes;

import bons.furious.patch.oculus_passes.SortSkip;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Turns off sort-on-upload in the segmented buffer builder for types that
 * {@link SortSkip#leaveOutSort(RenderType)} lets go unsorted.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.batchedentityrendering.impl.SegmentedBufferBuilder", remap = false)
public abstract class SegmentedSortSkipMixin {
    /**
     * The wrapper is applied in all three listed methods, and with require = 0 a missing one does
     * not fail loading.
     */
    @WrapOperation(
            method = {"m_6299_", "getSegments", "getSegmentsForType"},
            at = @At(value = "INVOKE", target = "Lnet/irisshaders/batchedentityrendering/impl/SegmentedBufferBuilder;shouldSortOnUpload(Lnet/minecraft/client/renderer/RenderType;)Z"),
            require = 0
    )
    private boolean bons$segmentSorts(RenderType type, Operation<Boolean> original) {
        // The original check runs first, so leaveOutSort is consulted only for types that would
        // sort; it can turn true into false but never false into true.
        return original.call(type) && !SortSkip.leaveOutSort(type);
    }
}
