// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimatableManager, written from this mod's calls.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    /**
     * GeckoLib fills the controllers from the animatable's registerControllers; this map starts
     * empty.
     */
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
    private boolean firstTick = true;

    /** The controllers by name. */
    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    public boolean isFirstTick() {
        return firstTick;
    }

    public void finishFirstTick() {
        firstTick = false;
    }
}
