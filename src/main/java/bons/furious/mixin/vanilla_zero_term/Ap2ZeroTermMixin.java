package bons.furious.mixin.vanilla_zero_term;

import bons.furious.patch.vanilla_zero_term.ZeroTerms;

import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Zero-term short-circuit for {@code DensityFunctions$Ap2}. The plan for a node is
 * computed once by {@link ZeroTerms#plan} and cached in {@code bons$zt}
 * (0 = not yet planned, 1 = no skip, 2/3 = fill driven by the first/second operand).
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$Ap2", remap = false)
public abstract class Ap2ZeroTermMixin {

    @Shadow
    @Final
    private DensityFunction f_208398_;
    @Shadow
    @Final
    private DensityFunction f_208399_;

    /**
     * Field default 0 means unplanned, so every node is planned lazily on first use.
     */
    @Unique
    private byte bons$zt;

    @Unique
    private byte bons$ztPlan() {
        // Read once into a local so the check and the return use the same value.
        byte p = bons$zt;
        if (p == ZeroTerms.UNDECIDED) {
            p = ZeroTerms.plan(this, f_208398_, f_208399_);
            bons$zt = p;
        }
        return p;
    }

    // FILL: replaces the vanilla fill for positioning contexts when a plan applies.
    @Inject(method = "m_207362_", at = @At("HEAD"), cancellable = true)
    private void bons$ztFill(final double[] densities, final DensityFunction.ContextProvider contextProvider,
                             final CallbackInfo ci) {
        // Reads the cached field directly so a node known to have no plan skips the plan call;
        // returning leaves the vanilla fill in place.
        if (!ZeroTerms.ACTIVE || bons$zt == ZeroTerms.NONE || !ZeroTerms.positioning(contextProvider)) {
            return;
        }
        final byte p = bons$ztPlan();
        if (p == ZeroTerms.SECOND) {
            ZeroTerms.fill(densities, contextProvider, f_208398_, f_208399_, false);
            // Only plans 2 and 3 cancel; plan 1 falls through to the vanilla fill.
            ci.cancel();
        } else if (p == ZeroTerms.FIRST) {
            // Operands are swapped and the flag set, so the driving operand is always passed
            // first.
            ZeroTerms.fill(densities, contextProvider, f_208399_, f_208398_, true);
            ci.cancel();
        }
    }

    // VERIFY: the vanilla path runs, then its result is checked against the zero-term plan.
    @Inject(method = "m_207362_", at = @At("RETURN"))
    private void bons$ztVerify(final double[] densities, final DensityFunction.ContextProvider contextProvider,
                               final CallbackInfo ci) {
        // Independent of ACTIVE. Runs only when HEAD did not cancel, so densities hold the vanilla
        // result here.
        if (!ZeroTerms.VERIFY || bons$zt == ZeroTerms.NONE || !ZeroTerms.positioning(contextProvider)) {
            return;
        }
        final byte p = bons$ztPlan();
        if (p == ZeroTerms.SECOND) {
            ZeroTerms.verify(densities, contextProvider, f_208398_, f_208399_, false);
        } else if (p == ZeroTerms.FIRST) {
            ZeroTerms.verify(densities, contextProvider, f_208399_, f_208398_, true);
        }
    }

}
