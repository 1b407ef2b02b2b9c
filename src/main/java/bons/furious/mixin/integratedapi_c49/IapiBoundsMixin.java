/*
 * Adds per-Beardifier state for IapiBounds and wraps the computeDensity call made inside another
 * mixin's handler method. The wrap passes this Beardifier as the Holder, along with the arguments
 * and the original operation, to IapiBounds.density. The plan is set and read through the Holder
 * accessors. The two views are created on first request and then reused.
 */
package bons.furious.mixin.integratedapi_c49;

import bons.furious.patch.integratedapi_c49.IapiBounds;

import com.bawnorton.mixinsquared.TargetHandler;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierData;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.levelgen.Beardifier;
import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wraps the density computation of Integrated API's beardifier handler so that {@link IapiBounds}
 * can decide how it is evaluated. Each Beardifier keeps its own plan and lazily created views.
 */
@Mixin(value = Beardifier.class, priority = 1500, remap = false)
public abstract class IapiBoundsMixin implements IapiBounds.Holder {

    /**
     * Stays null until bons$iapiSetPlan is called. The getter returns it as is and never creates
     * one, unlike the views below.
     */
    @Unique private IapiBounds.Plan bons$iapiPlan;
    @Unique private IapiBounds.View bons$iapiRigidView;
    @Unique private IapiBounds.View bons$iapiJunctionView;

    @Override
    public IapiBounds.Plan bons$iapiPlan() {
        return bons$iapiPlan;
    }

    @Override
    public void bons$iapiSetPlan(IapiBounds.Plan plan) {
        bons$iapiPlan = plan;
    }

    @Override
    public IapiBounds.View bons$iapiRigidView() {
        // Reads the field once into a local and creates a View only when it is null. It stores the
        // new View, so every later call on this Beardifier returns the same instance.
        IapiBounds.View view = bons$iapiRigidView;
        if (view == null) {
            view = bons$iapiRigidView = new IapiBounds.View();
        }
        return view;
    }

    @Override
    public IapiBounds.View bons$iapiJunctionView() {
        IapiBounds.View view = bons$iapiJunctionView;
        if (view == null) {
            view = bons$iapiJunctionView = new IapiBounds.View();
        }
        return view;
    }

    @TargetHandler(
            mixin = "com.craisinlord.integrated_api.mixins.structures.BeardifierMixin",
            name = "intapi_calculateDensity"
    )
    @WrapOperation(method = "@MixinSquared:Handler", require = 0, expect = 0, at = @At(value = "INVOKE", target = "Lcom/craisinlord/integrated_api/world/terrainadaptation/beardifier/EnhancedBeardifierHelper;computeDensity(Lnet/minecraft/world/level/levelgen/DensityFunction$FunctionContext;DLcom/craisinlord/integrated_api/world/terrainadaptation/beardifier/EnhancedBeardifierData;)D"))
    private double bons$iapiDensity(DensityFunction.FunctionContext fc, double baseline, EnhancedBeardifierData data, Operation<Double> original) {
        // Passing original lets IapiBounds still run the unwrapped computation. Whatever it
        // returns replaces the density the handler would have received.
        return IapiBounds.density(this, fc, baseline, data, original);
    }
}
