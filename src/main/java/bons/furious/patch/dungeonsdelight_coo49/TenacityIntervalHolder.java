/*
 * An accessor pair for one int stored on each living entity, read through the getter and replaced
 * through the setter.
 */
package bons.furious.patch.dungeonsdelight_coo49;

/**
 * Carried by every living entity (LivingEntityTenacityIntervalMixin): the Tenacity interval last
 * recorded for it, 0 when nothing has been recorded.
 */
public interface TenacityIntervalHolder {
    int bons$tenacityInterval();

    void bons$setTenacityInterval(int value);
}
