/*
 * Lets later calls to Structurify's structure-list handler return a reused entry list instead of
 * recomputing one. After each normal run of that handler, the return hook passes the result to
 * SetEntries.shadow. When SetEntries.enabled is set, it also records the pair of this set's own
 * entry list and Structurify's answer in a per-instance field. On later calls, the head hook gives
 * that pair, the current own list and the answer from StructurifyAnswerAccess to SetEntries.reuse.
 * A non-null result is returned in place of Structurify's work, so nothing can be reused until the
 * return hook has recorded a pair at least once.
 */
package bons.furious.mixin.structurify_set_reuse;

import bons.furious.patch.structurify_set_reuse.SetEntries;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructureSet;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reuses and shortcuts Structurify StructureSet entries for the same source and answer.
 */
@Mixin(value = StructureSet.class, priority = 1500, remap = false)
public abstract class StructureSetEntriesReuseMixin {

    /**
     * The structure set's own entry list; the return hook compares it by identity to tell whether
     * the recorded pair still belongs to this list.
     */
    @Shadow
    @Final
    private List<StructureSet.StructureSelectionEntry> f_210003_;

    /**
     * Last recorded own-list and answer pair, or null until the first enabled return; volatile so
     * a pair written on one thread is visible to other threads entering the handler.
     */
    @Unique
    private volatile SetEntries.Seen bons$seenEntries;

    @TargetHandler(
            mixin = "com.faboslav.structurify.common.mixin.structure.StructureSetMixin",
            name = "structurify$getStructures"
    )
    @Inject(method = "@MixinSquared:Handler", at = @At("HEAD"), cancellable = true)
    private void bons$reuseEntries(
            Operation<List<StructureSet.StructureSelectionEntry>> original,
            CallbackInfoReturnable<List<StructureSet.StructureSelectionEntry>> cir) {
        // Read once into a local so the null check and the reuse call see the same pair even if
        // another thread replaces the field meanwhile.
        SetEntries.Seen seen = bons$seenEntries;
        if (seen == null) {
            return;
        }
        List<StructureSet.StructureSelectionEntry> reused = SetEntries.reuse(
                seen,
                f_210003_,
                ((StructurifyAnswerAccess) this).bons$structurifyAnswer()
        );
        // A null result means no shortcut applies; the handler then runs Structurify's own logic
        // unchanged.
        if (reused != null) {
            cir.setReturnValue(reused);
        }
    }

    @TargetHandler(
            mixin = "com.faboslav.structurify.common.mixin.structure.StructureSetMixin",
            name = "structurify$getStructures"
    )
    @ModifyReturnValue(method = "@MixinSquared:Handler", at = @At("RETURN"))
    private List<StructureSet.StructureSelectionEntry> bons$keepEntries(
            List<StructureSet.StructureSelectionEntry> entries) {
        // Called on every result, before the enabled check, so it still runs when reuse is
        // switched off.
        SetEntries.shadow(entries);
        if (!SetEntries.enabled) {
            return entries;
        }

        SetEntries.Seen seen = bons$seenEntries;
        // Both checks use identity, so the pair is replaced only when either list object changed;
        // repeated calls that return the very same answer list keep the existing pair.
        if (
                seen == null
                        || seen.original() != f_210003_
                        || seen.answer() != entries
        ) {
            bons$seenEntries = SetEntries.seen(f_210003_, entries);
        }
        return entries;
    }
}
