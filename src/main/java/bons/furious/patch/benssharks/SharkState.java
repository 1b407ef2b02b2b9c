/*
 * Two shared maps hold the sharks rules' state per living entity and per level, with values of any
 * type.
 */
package bons.furious.patch.benssharks;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * State the sharks rules share, per living entity and per level, as {@link QA#status} reports it. Entries leave
 * with their entity or level.
 */
final class SharkState {
    /**
     * Weak keys drop an entry once its entity or level is collected. The synchronized wrapper
     * guards single calls only, so iterating over a map still needs its lock held.
     */
    static final Map<LivingEntity, Object> LIVING = Collections.synchronizedMap(new WeakHashMap<>());
    static final Map<Level, Object> LEVEL = Collections.synchronizedMap(new WeakHashMap<>());

    private SharkState() {
    }
}
