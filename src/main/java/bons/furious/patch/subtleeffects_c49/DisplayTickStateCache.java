package bons.furious.patch.subtleeffects_c49;

import it.unimi.dsi.fastutil.objects.Reference2ByteOpenHashMap;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <code>subtleeffects_display_tick_state_cache</code> -- remembers per block state whether any of
 * Subtle Effects' special block predicates matches, so states that match none skip the walk, and
 * lets chest checks skip states without a block entity.
 */
public final class DisplayTickStateCache {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private DisplayTickStateCache() {}

    /**
     * On unless the property is exactly "false", in any case.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.subtleeffectsDisplayTickStateCache", "true"));

    /** Cap on remembered states; beyond it uncached states keep walking. */
    private static final int LIMIT = 65536;

    /** 0 = unknown, 1 = no predicate matches, 2 = some predicate matches. */
    private static final Reference2ByteOpenHashMap<BlockState> SPECIAL = new Reference2ByteOpenHashMap<>();
    /**
     * The map is not synchronized. Only this thread, the first to call noSpecial, ever reads or
     * writes it.
     */
    private static Thread owner;
    /** The block state handed to the next {@link #noSpecial} call. */
    private static BlockState current;
    private static volatile int generation;
    private static int seenGeneration;
    private static volatile boolean announced;

    public static long walksSkipped;
    public static long chestsSkipped;

    public static void invalidate() {
        // The map is cleared lazily: the owner thread empties it on its next call after seeing a
        // new generation.
        generation++;
    }

    public static void state(BlockState unsampled) {
        current = unsampled;
    }

    /**
     * Whether no key predicate of {@code map} matches the state handed over by {@link #state}.
     * Only the first thread to call this uses the cache; other threads always get {@code false}.
     */
    @SuppressWarnings("unchecked")
    public static boolean noSpecial(Map<?, ?> map) {
        BlockState unsampled = current;
        // Consumed, so each handed-over state answers one call. With none handed over, the answer
        // is false.
        current = null;
        if (!enabled || unsampled == null) {
            return false;
        }
        Thread calling = Thread.currentThread();
        if (owner == null) {
            owner = calling;
        }
        if (owner != calling) {
            return false;
        }
        int observed = generation;
        if (observed != seenGeneration) {
            SPECIAL.clear();
            seenGeneration = observed;
        }
        // Absent states read as 0, which is the map's default return value.
        byte known = SPECIAL.getByte(unsampled);
        if (known == 0) {
            // Test every registered predicate once for this state.
            known = 1;
            // The map's keys are predicates over BlockState. The walk stops at the first match, so
            // 2 means at least one matches.
            for (Object predicate : map.keySet()) {
                if (((Predicate<BlockState>) predicate).test(unsampled)) {
                    known = 2;
                    break;
                }
            }
            // Once 65536 states are stored, new states are still computed on every call but are
            // not kept.
            if (SPECIAL.size() < LIMIT) {
                SPECIAL.put(unsampled, known);
            }
        }
        // Only a state known to match nothing skips. A matching state returns false and takes the
        // stock walk.
        if (known == 1) {
            walksSkipped++;
            if (!announced) {
                announce();
            }
            return true;
        }
        return false;
    }

    /** Whether the chest check may be skipped: the state has no block entity. */
    public static boolean noChest(BlockState state) {
        // When m_155947_ is true, the stock chest check runs.
        if (!enabled || state.m_155947_()) {
            return false;
        }
        chestsSkipped++;
        return true;
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: subtleeffects_display_tick_state_cache applies (Subtle Effects' special block effects are planned per block state; chest checks skip blocks without block entities)");
    }
}
