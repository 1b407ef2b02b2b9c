// Stand-in for L_Ender's lionfishapi's com.github.L_Ender.lionfishapi.client.model.Animations.ModelAnimator, written from this mod's calls.
package com.github.L_Ender.lionfishapi.client.model.Animations;

public class ModelAnimator {
}
