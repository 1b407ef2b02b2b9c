/*
 * Brackets the removeIf walk over f_157499_ in m_157577_ with begin/end on a per-instance
 * UnloadSnapshot.Walk. It also offers each add/remove on that same set inside m_157527_ to the
 * walk through defer. The begin/end pair is exposed through UnloadDeferral so another mixin can
 * bracket its own walk of the set. End is always given the live f_157499_, so any moves the walk
 * holds are applied to that set.
 */
package bons.furious.mixin.vanilla_unload_safety;

import bons.furious.patch.vanilla_unload_safety.UnloadDeferral;
import bons.furious.patch.vanilla_unload_safety.UnloadSnapshot;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import it.unimi.dsi.fastutil.longs.LongPredicate;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Defers the {@code add}/{@code remove} calls on the unloading set made during the
 * {@code removeIf} walk into a buffer that is applied once the walk ends
 * (see {@link UnloadDeferral}). Only the walk instance ({@code f_157499_}) is
 * intercepted; calls on any other set pass straight through.
 */
@Mixin(value = PersistentEntitySectionManager.class, priority = 1001, remap = false)
public abstract class EntityUnloadDeferralMixin implements UnloadDeferral {

    /**
     * Every wrapper compares its receiver with this set by identity, so add/remove/removeIf calls
     * on other LongSets in the same methods run unchanged.
     */
    @Shadow
    @Final
    private LongSet f_157499_;

    /**
     * One walk per manager instance, shared by the removeIf bracket below and by callers of the
     * UnloadDeferral methods.
     */
    @Unique
    private final UnloadSnapshot.Walk bons$unloadWalk = new UnloadSnapshot.Walk();

    /* --- UnloadDeferral implementation ----------------------------------- */

    @Override
    public void bons$beginUnloadWalk() {
        bons$unloadWalk.begin();
    }

    @Override
    public void bons$endUnloadWalk() {
        bons$unloadWalk.end(f_157499_);
    }

    /* --- bracket the walk itself ----------------------------------------- */

    @WrapOperation(
        method = "m_157577_",
        at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/longs/LongSet;removeIf(Lit/unimi/dsi/fastutil/longs/LongPredicate;)Z")
    )
    private boolean bons$deferredWalk(final LongSet self, final LongPredicate predicate, final Operation<Boolean> original) {
        // Brackets only when the flag is on, the receiver is f_157499_ and the set has elements;
        // otherwise the plain removeIf runs without begin/end.
        if (UnloadSnapshot.enabled && self == f_157499_ && !self.isEmpty()) {
            bons$unloadWalk.begin();
            try {
                return original.call(self, predicate);
            } finally {
                // The finally keeps begin/end balanced even when the predicate or removeIf throws.
                bons$unloadWalk.end(f_157499_);
            }
        }
        return original.call(self, predicate);
    }

    /* --- the moves the predicate performs -------------------------------- */

    @WrapOperation(method = "m_157527_", at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/longs/LongSet;add(J)Z"))
    private boolean bons$deferAdd(final LongSet self, final long pos, final Operation<Boolean> original) {
        // When defer returns true, the move is only recorded and the caller sees true, as if the
        // set had changed; otherwise the real add runs.
        if (self == f_157499_ && bons$unloadWalk.defer(UnloadSnapshot.ADD, pos)) {
            return true; // deferred
        }
        return original.call(self, pos);
    }

    @WrapOperation(method = "m_157527_", at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/longs/LongSet;remove(J)Z"))
    private boolean bons$deferRemove(final LongSet self, final long pos, final Operation<Boolean> original) {
        // Same rule as the add wrapper, for removals from f_157499_.
        if (self == f_157499_ && bons$unloadWalk.defer(UnloadSnapshot.REMOVE, pos)) {
            return true;
        }
        return original.call(self, pos);
    }
}
