// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.model.CoreGeoModel, written from this mod's calls.
package software.bernie.geckolib.core.animatable.model;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface CoreGeoModel<E extends GeoAnimatable> {
}
