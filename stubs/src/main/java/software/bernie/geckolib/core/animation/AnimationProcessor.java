// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationProcessor, written from this mod's calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    /** An animation queued on a controller. */
    public record QueuedAnimation(Animation animation) {
    }

    /** Set when the animations are to be reloaded before the next tick. */
    public boolean reloadAnimations;

    private final List<CoreGeoBone> bones = new ArrayList<>();

    /** The bones of the active model. */
    public Collection<CoreGeoBone> getRegisteredBones() {
        return bones;
    }
}
