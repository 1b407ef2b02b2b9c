package bons.furious.patch.cataclysm_client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.github.L_Ender.cataclysm.entity.AnimationMonster.BossMonsters.Ignited_Revenant_Entity;
import com.github.L_Ender.lionfishapi.client.model.Animations.ModelAnimator;

import org.junit.jupiter.api.Test;

class ShieldLayerPoseTest {
    /** A Revenant model as RevenantModelPoseMixin makes it. */
    static class Model implements ShieldLayerPose.Animated {
        final ModelAnimator animator = new ModelAnimator();

        @Override
        public ModelAnimator bons$animator() {
            return animator;
        }
    }

    @Test
    void eachModelKeepsTheLastPoseItsSetupFinishedWith() {
        Model model = new Model(), other = new Model();
        Ignited_Revenant_Entity revenant = new Ignited_Revenant_Entity();
        ShieldLayerPose.finished(model, revenant, 1, 0.5F, 20, 10, -5);
        ShieldLayerPose.finished(model, revenant, 2, 0.5F, 21, 10, -5);
        assertEquals(new ShieldLayerPose.Pose(model.animator, revenant, 2, 0.5F, 21, 10, -5), ShieldLayerPose.LAST.get(model));
        assertNull(ShieldLayerPose.LAST.get(other));
    }
}
