/*
 * Memoizes EMF's search for a model part by hierarchical id and limits that memo to one
 * setupAnimationsFromJemToModel run. The setup wrapper opens a HierarchicalIdMemo scope around the
 * original setup. Each getModelFromHierarchicalId call made while it runs checks the memo, keyed
 * by id and part map, before running the original search and storing its answer.
 */
package bons.furious.mixin.emf_compile;

import bons.furious.patch.emf_compile.HierarchicalIdMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;

import traben.entity_model_features.EMFManager;
import traben.entity_model_features.models.jem_objects.EMFJemData;
import traben.entity_model_features.models.parts.EMFModelPart;
import traben.entity_model_features.models.parts.EMFModelPartRoot;

/**
 * <p>One pure {@code String -> part} resolution, memoized, with lifetime scoped 
 * to the setup call that triggers it. 
 * 
 * @see HierarchicalIdMemo
 */
@Mixin(value = EMFManager.class, remap = false)
public abstract class HierarchicalIdMemoMixin {

    @WrapMethod(method = "setupAnimationsFromJemToModel")
    private void bons$scope(
        final EMFJemData jem,
        final EMFModelPartRoot root,
        final int ticks,
        final Operation<Void> original
    ) {
        final HierarchicalIdMemo.Scope scope = HierarchicalIdMemo.enter();
        try {
            original.call(jem, root, ticks);
        } finally {
            // Left in finally so the scope opened by enter is closed even when the original setup
            // throws.
            HierarchicalIdMemo.leave(scope);
        }
    }

    @WrapMethod(method = "getModelFromHierarchicalId")
    private static EMFModelPart bons$remember(
        final String id,
        final Map<String, EMFModelPart> parts,
        final Operation<EMFModelPart> original
    ) {
        final Object kept = HierarchicalIdMemo.cached(id, parts);
        // MISS is a sentinel compared by identity, so a stored null part still counts as a hit and
        // is returned as null.
        if (kept != HierarchicalIdMemo.MISS) {
            if (HierarchicalIdMemo.VERIFY) {
                // With verification on, the original search still runs and both answers go to
                // verify, but the kept part is what gets returned.
                HierarchicalIdMemo.verify(id, kept, original.call(id, parts));
            }
            return (EMFModelPart) kept;
        }
        final EMFModelPart fresh = original.call(id, parts);
        // Stored after the search so a repeat of the same id and map later in the scope is
        // answered from the memo.
        HierarchicalIdMemo.store(id, parts, fresh);
        return fresh;
    }
}
