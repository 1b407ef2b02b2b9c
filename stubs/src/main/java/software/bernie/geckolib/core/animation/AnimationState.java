// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationState, written from this mod's calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
}
