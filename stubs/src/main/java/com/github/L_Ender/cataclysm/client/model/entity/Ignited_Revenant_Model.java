// Stand-in for L_Ender's Cataclysm's com.github.L_Ender.cataclysm.client.model.entity.Ignited_Revenant_Model, written from this mod's calls.
package com.github.L_Ender.cataclysm.client.model.entity;

import com.github.L_Ender.cataclysm.entity.AnimationMonster.BossMonsters.Ignited_Revenant_Entity;
import com.github.L_Ender.lionfishapi.client.model.Animations.ModelAnimator;

public class Ignited_Revenant_Model {
    private ModelAnimator animator = new ModelAnimator();

    /** Poses the model; the stand-in has no parts to move. */
    public void setupAnim(Ignited_Revenant_Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
    }
}
