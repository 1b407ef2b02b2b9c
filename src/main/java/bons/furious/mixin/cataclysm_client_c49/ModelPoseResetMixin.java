/*
 * Takes over the rest-pose reset at the start of setupAnim in the listed models. Inside each
 * invocation, the stream of all parts is requested first and its forEach runs after it. The two
 * handlers depend on that order: the stream handler sees the root part before the walk handler
 * runs, and the @Share LocalRef carries the root between them. The LocalRef is scoped to a single
 * call of setupAnim. Both the readable name and the intermediate name are listed, and remapping is
 * off, so the handlers match whichever name the loaded model class actually has. All the reset
 * work is delegated to PoseReset.
 */
package bons.furious.mixin.cataclysm_client_c49;

import bons.furious.patch.cataclysm_client_c49.PoseReset;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Hands the rest-pose reset at the start of each listed Cataclysm model's {@code setupAnim} to
 * {@link PoseReset}: the parts stream call and the following {@code forEach} are both wrapped, sharing
 * the hierarchy root between them. */
@Mixin(targets = {
        "com.github.L_Ender.cataclysm.client.model.entity.Ancient_Remnant_Rework_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Aptrgangr_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Ceraunus_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Cindaria_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Clawdian_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Draugr_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Elemental_Spear_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Elite_Draugr_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Hippocamtus_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Ignited_Berserker_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Kobolediator_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Maledictus_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Netherite_Ministrosity_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Netherite_Monstrosity_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Royal_Draugr_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Scylla_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Storm_Serpent_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Symbiocto_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.The_Prowler_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Urchinkin_Model",
        "com.github.L_Ender.cataclysm.client.model.entity.Wave_Model"
}, remap = false)
public abstract class ModelPoseResetMixin {

    /** Wraps the {@code ModelPart.m_171331_()} parts stream the reset walks over. */
    @WrapOperation(
            method = {"setupAnim", "m_6973_"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/model/geom/ModelPart;m_171331_()Ljava/util/stream/Stream;",
                    remap = false),
            require = 1, allow = 1, remap = false)
    private Stream<ModelPart> bons$poseResetParts(
            ModelPart root, Operation<Stream<ModelPart>> getAllParts,
            @Share("bons$poseRoot") LocalRef<ModelPart> poseRoot) {
        // With require and allow both 1, each target method must contain exactly one call to the
        // all-parts stream, or the mixin fails to apply. The root that call was made on, the
        // original call and the shared slot all go to PoseReset.
        return PoseReset.allParts(root, getAllParts, poseRoot);
    }

    /** Replaces the reset walk's {@code Stream.forEach(reset)}. */
    @WrapOperation(
            method = {"setupAnim", "m_6973_"},
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/stream/Stream;forEach(Ljava/util/function/Consumer;)V",
                    remap = false),
            require = 1, remap = false)
    private void bons$poseResetWalk(
            Stream<ModelPart> parts, Consumer<ModelPart> partReset,
            Operation<Void> forEach, @Share("bons$poseRoot") LocalRef<ModelPart> poseRoot) {
        // Here allow is unset, so every forEach call in the target method is wrapped, not just the
        // reset walk. Each one is handed the stream, the per-part reset consumer, the original
        // forEach operation and the root shared from the stream handler.
        PoseReset.forEach(parts, partReset, forEach, poseRoot);
    }

}
