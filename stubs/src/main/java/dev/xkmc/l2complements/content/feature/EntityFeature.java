// Stand-in for L2 Complements' dev.xkmc.l2complements.content.feature.EntityFeature, written from this mod's calls.
package dev.xkmc.l2complements.content.feature;

public class EntityFeature {
    public static final EntityFeature OWNER_PROTECTION = new EntityFeature();
    public static final EntityFeature ENVIRONMENTAL_REJECT = new EntityFeature();
    public static final EntityFeature MAGIC_REJECT = new EntityFeature();
    public static final EntityFeature PROJECTILE_REJECT = new EntityFeature();
    public static final EntityFeature FIRE_REJECT = new EntityFeature();
    public static final EntityFeature EXPLOSION_REJECT = new EntityFeature();
}
