// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.model.CoreGeoBone, written from this mod's calls.
package software.bernie.geckolib.core.animatable.model;

/**
 * GeckoLib's interface also declares name, parent, pivot, visibility and snapshot accessors; only
 * pose and change flags are here.
 */
public interface CoreGeoBone {
    float getRotX();

    float getRotY();

    float getRotZ();

    float getPosX();

    float getPosY();

    float getPosZ();

    float getScaleX();

    float getScaleY();

    float getScaleZ();

    void setRotX(float value);

    void setRotY(float value);

    void setRotZ(float value);

    void setPosX(float value);

    void setPosY(float value);

    void setPosZ(float value);

    void setScaleX(float value);

    void setScaleY(float value);

    void setScaleZ(float value);

    boolean hasRotationChanged();

    boolean hasPositionChanged();

    boolean hasScaleChanged();

    void markRotationAsChanged();

    void markPositionAsChanged();

    void markScaleAsChanged();

    void resetStateChanges();
}
