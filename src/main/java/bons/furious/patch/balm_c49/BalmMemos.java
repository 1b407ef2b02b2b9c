/*
 * Config reads and block state cache keys are each served from a memo when its flag allows, and
 * otherwise by calling the wrapped Balm operation. Both flags come from system properties and are
 * volatile, so they can be switched at run time. A path logs one line when its memo first serves a
 * result. In shadow mode it also calls Balm again, and both paths share the check and mismatch
 * counters and the mismatch logger.
 */
package bons.furious.patch.balm_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.blay09.mods.balm.api.network.ConfigReflection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Memos for two Balm lookups that are otherwise rebuilt on every call.
 * <p>
 * Config reads take the config's identifier from a per-class {@link ClassValue} and look it up in Balm's map
 * directly, falling back to Balm's own lookup when nothing is found.
 * <p>
 * Dynamic model cache keys are memoized per {@link BlockState}.
 * <p>
 * Both can be compared against Balm's own results in shadow mode.
 */
public final class BalmMemos {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any value but "false" (in any case), including an unset property, leaves the memo on.
     */
    public static volatile boolean configEnabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.balmConfigIdentifierMemo", "true"));
    public static final boolean CONFIG_SHADOW = Boolean.getBoolean("bons_and_furious.balmConfigIdentifierMemo.shadow");

    public static volatile boolean modelEnabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.balmDynamicModelStateKey", "true"));
    public static final boolean MODEL_SHADOW = Boolean.getBoolean("bons_and_furious.balmDynamicModelStateKey.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean configAnnounced;
    private static volatile boolean modelAnnounced;

    private BalmMemos() {
    }

    public static Object activeConfig(Map<ResourceLocation, Object> configs, Class<?> type,
            Operation<Object> original) {
        if (!configEnabled) {
            return original.call(type);
        }
        // The identifier is computed once per class; a null from the map sends the read to Balm's
        // own lookup, so an absent config is never answered by the memo.
        Object result = configs.get(IDENTIFIERS.get(type));
        if (result == null) {
            return original.call(type);
        }
        // Logged on the first read the memo itself answers, not on fallbacks.
        if (!configAnnounced) {
            configAnnounced = true;
            LOGGER.info("Bons and Furious: balm_config_identifier_memo applies"
                + " (Balm config reads skip the identifier rebuild){}",
                CONFIG_SHADOW ? " - shadow verification on" : "");
        }
        if (CONFIG_SHADOW) {
            Object shadowResult = original.call(type);
            SHADOW_CHECKS.incrementAndGet();
            // Compared by identity: the memo must hand back the very object Balm would, not an
            // equal one.
            if (shadowResult != result) {
                mismatch("config " + type.getName(), shadowResult, result);
            }
        }
        return result;
    }

    /**
     * computeValue runs on the first get for a class, and its result is reused for later gets of
     * that class.
     */
    private static final ClassValue<ResourceLocation> IDENTIFIERS = new ClassValue<>() {
        @Override
        protected ResourceLocation computeValue(Class<?> type) {
            return ConfigReflection.getIdentifier(type);
        }
    };

    /**
     * Nothing removes entries, so the map holds one key per distinct block state seen; stateKeys
     * reports its size.
     */
    private static final Map<BlockState, String> STATE_KEYS = new ConcurrentHashMap<>();

    public static String stateKey(BlockState state, Operation<String> original) {
        if (!modelEnabled) {
            return original.call(state);
        }
        String key = STATE_KEYS.get(state);
        if (key == null) {
            key = original.call(state);
            // When two threads miss at once, putIfAbsent keeps the first stored key and both
            // return that same instance.
            String previous = STATE_KEYS.putIfAbsent(state, key);
            if (previous != null) {
                key = previous;
            }
            if (!modelAnnounced) {
                modelAnnounced = true;
                LOGGER.info("Bons and Furious: balm_dynamic_model_state_key applies"
                    + " (Balm's dynamic models reuse each block state's cache key){}",
                    MODEL_SHADOW ? " - shadow verification on" : "");
            }
        } else if (MODEL_SHADOW) {
            String shadowKey = original.call(state);
            SHADOW_CHECKS.incrementAndGet();
            // Keys are compared with equals, not identity, since a fresh call can build an equal
            // but separate String.
            if (!shadowKey.equals(key)) {
                mismatch("state key", shadowKey, key);
            }
        }
        return key;
    }

    /** Number of memoized block state keys. */
    public static int stateKeys() {
        return STATE_KEYS.size();
    }

    private static void mismatch(String what, Object direct, Object memoised) {
        long n = SHADOW_MISMATCHES.incrementAndGet();
        // Every mismatch is counted, but only the first 20 are logged.
        if (n <= 20) {
            LOGGER.warn("Bons and Furious: Balm memo shadow mismatch #{} ({}): Balm {} vs memo {}",
                n, what, direct, memoised);
        }
    }

}
