package bons.furious.mixin.celestialcore_precheck_c49;

import bons.furious.patch.celestialcore_precheck_c49.TransformPrecheck;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Precheck for Celestial Core's item transformation handler: the handler's {@code m_5776_()}
 * (client-side) check also reports true when {@link TransformPrecheck#nothingCanHappen} says the
 * item cannot transform, so the handler bails out early for it.  Applied through MixinSquared's
 * {@code @TargetHandler}; {@code require = 0} lets the patch do nothing if the call is missing. */
@Mixin(value = ItemEntity.class, priority = 1500, remap = false)
public abstract class CelestialTransformPrecheckMixin {

    /**
     * Priority 1500 applies after default-priority mixins, so Celestial Core's handler is already
     * merged when targeted. allow = 1 fails if the handler calls the check more than once.
     */
    @TargetHandler(
            mixin = "com.xiaoyue.celestial_core.mixin.ItemEntityMixin",
            name = "celestial_core$tick$recipe")
    @ModifyExpressionValue(
            method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_5776_()Z"),
            require = 0, expect = 0, allow = 1)
    private boolean bons$celestialcore_precheck_c49Skip(boolean clientSide) {
        // The || order means nothingCanHappen only runs when the level reports server side. A true
        // result makes the handler take its client-side early exit.
        return clientSide || TransformPrecheck.nothingCanHappen((ItemEntity) (Object) this);
    }

}
