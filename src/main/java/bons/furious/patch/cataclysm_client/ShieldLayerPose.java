/*
 * Records, for each Revenant model, the animator and arguments of its latest finished setupAnim,
 * so the model's shield layer can use that pose afterwards. Each call to finished overwrites the
 * model's entry, and LAST is keyed weakly by model.
 */
package bons.furious.patch.cataclysm_client;

import java.util.Map;
import java.util.WeakHashMap;

import com.github.L_Ender.cataclysm.entity.AnimationMonster.BossMonsters.Ignited_Revenant_Entity;
import com.github.L_Ender.lionfishapi.client.model.Animations.ModelAnimator;

/** The pose each Ignited Revenant model finished its setupAnim with, kept for the model's shield layer. */
public final class ShieldLayerPose {

    /** A Revenant model that hands out its animator (RevenantModelPoseMixin). */
    public interface Animated {
        ModelAnimator bons$animator();
    }

    /** One finished pose: the animator that made it, the entity and setupAnim's arguments. */
    record Pose(ModelAnimator animator, Ignited_Revenant_Entity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
    }

    /** The last finished pose per model; weak, so a dropped model is not kept. Render thread only. */
    static final Map<Animated, Pose> LAST = new WeakHashMap<>();

    private ShieldLayerPose() {
    }

    /** Keeps the pose the model's setupAnim just finished with. */
    public static void finished(Animated model, Ignited_Revenant_Entity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Each call replaces the model's previous pose, and the animator is fetched at finish
        // time. WeakHashMap is not synchronized, so calls must stay on the render thread, as the
        // field's comment requires.
        LAST.put(model, new Pose(model.bons$animator(), entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw,
                headPitch));
    }
}
