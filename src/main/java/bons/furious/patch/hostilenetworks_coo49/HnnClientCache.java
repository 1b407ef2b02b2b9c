/*
 * Looks up cached client entities in a map keyed first by level and then by key, and increments a
 * field on every cached entity each tick. hit returns null when the level has no inner map or the
 * key is absent, and logs a one-time notice the first time an entity is found. The enabled switch
 * is not read here.
 */
package bons.furious.patch.hostilenetworks_coo49;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;

public final class HnnClientCache {
    /**
     * Only the literal "false", in any letter case, turns it off; a missing or any other value
     * leaves it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.hostilenetworksClientEntityCacheLean", "true"));
    private static volatile boolean announced;

    private HnnClientCache() {
    }

    public static LivingEntity hit(Map<?, ? extends Map<?, ? extends LivingEntity>> clientEntities, Object key,
            Object level) {
        Map<?, ? extends LivingEntity> levelEntities = clientEntities.get(level);
        if (levelEntities == null) {
            return null;
        }

        LivingEntity entity = levelEntities.get(key);
        if (entity != null && !announced) {
            announce();
        }
        return entity;
    }

    /**
     * Advances the tick count of every cached client entity.
     */
    public static void tick(Map<?, ? extends Map<?, ? extends LivingEntity>> clientEntities) {
        if (clientEntities.isEmpty()) {
            return;
        }

        for (Map<?, ? extends LivingEntity> levelEntities : clientEntities.values()) {
            for (LivingEntity entity : levelEntities.values()) {
                entity.f_19797_++;
            }
        }
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious").info(
                "Bons and Furious: {} applies (data model display entities are looked up without a new lambda per draw)",
                "hostilenetworks_client_entity_cache_lean");
    }
}
