// Stand-in for GeckoLib's software.bernie.geckolib.model.GeoModel, written from this mod's calls.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoModel;

/**
 * GeckoLib's model also bakes models and runs the animation processor.
 */
public abstract class GeoModel<T extends GeoAnimatable> implements CoreGeoModel<T> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);
}
