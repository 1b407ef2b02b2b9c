// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationController, written from this mod's calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * GeckoLib's controller is built from its animatable, name, transition length and state handler;
 * this one takes none.
 */
public class AnimationController<T extends GeoAnimatable> {
    public enum State {
        RUNNING, TRANSITIONING, STOPPED
    }

    protected State animationState = State.STOPPED;
    protected Object triggeredAnimation;
    protected AnimationProcessor.QueuedAnimation currentAnimation;
    protected double animationSpeed = 1.0;
    /** The animation time at which the current animation started. */
    protected double tickOffset;

    public State getAnimationState() {
        return animationState;
    }

    public Object getTriggeredAnimation() {
        return triggeredAnimation;
    }

    public AnimationProcessor.QueuedAnimation getCurrentAnimation() {
        return currentAnimation;
    }

    public double getAnimationSpeed() {
        return animationSpeed;
    }
}
