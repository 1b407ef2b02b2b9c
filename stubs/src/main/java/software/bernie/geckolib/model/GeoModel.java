// Stand-in for GeckoLib's software.bernie.geckolib.model.GeoModel, written from this mod's calls.
package software.bernie.geckolib.model;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoModel;

public abstract class GeoModel<T extends GeoAnimatable> implements CoreGeoModel<T> {
}
