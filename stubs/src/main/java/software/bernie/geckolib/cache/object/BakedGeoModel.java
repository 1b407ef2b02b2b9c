// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.BakedGeoModel, written from this mod's calls.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;
import software.bernie.geckolib.core.animatable.model.CoreBakedGeoModel;

/** A baked model: its root bones. */
public record BakedGeoModel(List<GeoBone> topLevelBones) implements CoreBakedGeoModel {
    /** The first bone of the name, roots before their children, depth first. */
    public Optional<GeoBone> getBone(String name) {
        return find(topLevelBones, name);
    }

    private static Optional<GeoBone> find(List<GeoBone> bones, String name) {
        for (GeoBone bone : bones) {
            if (bone.getName().equals(name)) return Optional.of(bone);
            Optional<GeoBone> child = find(bone.getChildBones(), name);
            if (child.isPresent()) return child;
        }
        return Optional.empty();
    }
}
