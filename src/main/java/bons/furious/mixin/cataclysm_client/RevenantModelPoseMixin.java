/*
 * Makes the Ignited Revenant model's animator reachable from outside and notifies ShieldLayerPose
 * after each pose update. The model can be cast to ShieldLayerPose.Animated to reach the animator,
 * and every completed setupAnim call forwards the model, entity and all five animation floats.
 */
package bons.furious.mixin.cataclysm_client;

import bons.furious.patch.cataclysm_client.ShieldLayerPose;

import com.github.L_Ender.cataclysm.client.model.entity.Ignited_Revenant_Model;
import com.github.L_Ender.cataclysm.entity.AnimationMonster.BossMonsters.Ignited_Revenant_Entity;
import com.github.L_Ender.lionfishapi.client.model.Animations.ModelAnimator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Exposes {@link Ignited_Revenant_Model}'s animator as {@link ShieldLayerPose.Animated} and reports
 * each finished {@code setupAnim} to {@link ShieldLayerPose}. */
@Mixin(value = Ignited_Revenant_Model.class, remap = false)
public abstract class RevenantModelPoseMixin implements ShieldLayerPose.Animated {

    /**
     * Through this the model can be used wherever ShieldLayerPose.Animated is expected.
     */
    @Override
    public ModelAnimator bons$animator() {
        // Returns the model's own animator object through the shadowed field.
        return animator;
    }

    /**
     * Injecting at RETURN means the callback fires only after the model's own setupAnim has
     * finished posing its parts for this frame.
     */
    @Inject(
            method = "setupAnim(Lcom/github/L_Ender/cataclysm/entity/AnimationMonster/BossMonsters/Ignited_Revenant_Entity;FFFFF)V",
            at = @At("RETURN"))
    private void bons$poseFinished(
            Ignited_Revenant_Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Passes the same arguments the model received, unchanged, together with this model as the
        // Animated view.
        ShieldLayerPose.finished(
                this, entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }

    /**
     * Bound to the model's private animator field.
     */
    @Shadow private ModelAnimator animator;

}
