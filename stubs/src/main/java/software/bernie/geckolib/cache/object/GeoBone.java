// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.GeoBone, written from this mod's calls.
package software.bernie.geckolib.cache.object;

import java.util.List;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** A bone: its name, its children and its pose. */
public class GeoBone implements CoreGeoBone {
    private final String name;
    private final List<GeoBone> children;
    private float rotX, rotY, rotZ, posX, posY, posZ, scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean rotationChanged, positionChanged, scaleChanged;

    /**
     * GeckoLib builds a bone from its parent, name and mirror, inflate and render flags, and gives
     * it cubes, a pivot and an initial snapshot; this one keeps only a name, its children and its
     * pose.
     */
    public GeoBone(String name, List<GeoBone> children) {
        this.name = name;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    @Override public float getRotX() { return rotX; }
    @Override public float getRotY() { return rotY; }
    @Override public float getRotZ() { return rotZ; }
    @Override public float getPosX() { return posX; }
    @Override public float getPosY() { return posY; }
    @Override public float getPosZ() { return posZ; }
    @Override public float getScaleX() { return scaleX; }
    @Override public float getScaleY() { return scaleY; }
    @Override public float getScaleZ() { return scaleZ; }
    @Override public void setRotX(float value) { rotX = value; }
    @Override public void setRotY(float value) { rotY = value; }
    @Override public void setRotZ(float value) { rotZ = value; }
    @Override public void setPosX(float value) { posX = value; }
    @Override public void setPosY(float value) { posY = value; }
    @Override public void setPosZ(float value) { posZ = value; }
    @Override public void setScaleX(float value) { scaleX = value; }
    @Override public void setScaleY(float value) { scaleY = value; }
    @Override public void setScaleZ(float value) { scaleZ = value; }
    @Override public boolean hasRotationChanged() { return rotationChanged; }
    @Override public boolean hasPositionChanged() { return positionChanged; }
    @Override public boolean hasScaleChanged() { return scaleChanged; }
    @Override public void markRotationAsChanged() { rotationChanged = true; }
    @Override public void markPositionAsChanged() { positionChanged = true; }
    @Override public void markScaleAsChanged() { scaleChanged = true; }

    @Override
    public void resetStateChanges() {
        rotationChanged = positionChanged = scaleChanged = false;
    }

    public GeoBone(String name) {
        this(name, new java.util.ArrayList<>());
    }
}
