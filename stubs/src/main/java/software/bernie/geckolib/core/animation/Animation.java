// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.Animation, written from this mod's calls.
package software.bernie.geckolib.core.animation;

/** An animation: its length in ticks and its event keyframes. */
public record Animation(double length, Keyframes keyFrames) {
    /** The sound, particle and custom instruction keyframes. */
    public record Keyframes(Object[] sounds, Object[] particles, Object[] customInstructions) {
    }
}
