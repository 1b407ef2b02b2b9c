package bons.furious.mixin.models;

import bons.furious.patch.models.BoneSearch;

import java.util.stream.Stream;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = HierarchicalModel.class, remap = false, priority = 1001)
public abstract class BoneLookupMixin {

    // Replaces the full stream of all parts with just the part that holds the bone, when it can be found directly.
    @Redirect(method = "m_233393_", require = 0,
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/geom/ModelPart;m_171331_()Ljava/util/stream/Stream;"))
    private Stream<ModelPart> bons$partsWithBone(ModelPart root, String bone) {
        // A fresh BoneSearch for each call keeps the fallback flag and the current item from
        // carrying over between lookups.
        var search = new BoneSearch();
        var part = bons$parentOf(root, bone, search);

        // An early stop leaves the answer unknown; let the original scan see every part.
        if (search.fallback) {
            return root.m_171331_();
        }

        // A null part without fallback means no part has the bone as a direct child, so nothing is
        // streamed.
        return part == null ? Stream.empty() : Stream.of(part);
    }

    /**
     * Depth-first search for the part that has {@code bone} as a direct child.
     *
     * <p>Sets {@code search.fallback} and returns null when a part of an unknown type is met.
     */
    @Unique
    private static ModelPart bons$parentOf(ModelPart part, String bone, BoneSearch search) {
        if (!BoneSearch.plainTraversal(part.getClass())) {
            search.fallback = true;
            return null;
        }

        if (part.m_233562_(bone)) {
            return part;
        }

        // search also serves as the consumer for tryAdvance, and search.item is read right after
        // each advance, before recursion reuses it.
        for (var it = ((ModelPartChildrenAccessor) part).bons$children().values().spliterator(); it.tryAdvance(search); ) {
            var hit = bons$parentOf(search.item, bone, search);

            // A fallback anywhere below ends the whole search at once.
            if (hit != null || search.fallback) {
                return hit;
            }
        }

        return null;
    }
}
