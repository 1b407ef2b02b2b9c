// Stand-in for GeckoLib's software.bernie.geckolib.renderer.GeoRenderer, written from this mod's calls.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoRenderer<T extends GeoAnimatable> {
}
