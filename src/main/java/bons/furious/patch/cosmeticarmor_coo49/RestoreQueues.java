/*
 * Wraps a Guava LoadingCache so that a lookup keyed by an object implementing Holder returns a
 * Deque<Runnable> stored on that object, created empty on first request, instead of an entry in
 * the cache. wrap decides per call whether to wrap and logs the first time it does; every other
 * key and every other cache method passes through to the wrapped cache.
 */
package bons.furious.patch.cosmeticarmor_coo49;

import com.google.common.cache.ForwardingLoadingCache;
import com.google.common.cache.LoadingCache;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps Cosmetic Armor's per-player restore queues in a field on the player instead of looking them
 * up in a cache.
 */
public final class RestoreQueues {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Switched by a system property; defaults on. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cosmeticarmorRestoreQueueField", "true"));

    /**
     * Set on the first wrapping so the log line appears once.
     */
    private static volatile boolean announced;

    private RestoreQueues() {}

    /** What the patched player entity carries: its restore queue, or null until one is first needed. */
    public interface Holder {
        Deque<Runnable> bons$cosmeticarmor_coo49Queue();

        void bons$cosmeticarmor_coo49SetQueue(Deque<Runnable> queue);
    }

    /**
     * Hands back the field-backed cache when enabled; a null cache, or any cache while disabled, comes
     * back as it was.
     */
    public static LoadingCache wrap(LoadingCache cache) {
        if (!enabled || cache == null) {
            return cache;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: cosmeticarmor_restore_queue_field applies (Cosmetic Armor's per-player restore queues kept on the player)");
        }
        return new FieldQueues(cache);
    }

    static final class FieldQueues extends ForwardingLoadingCache.SimpleForwardingLoadingCache {
        FieldQueues(LoadingCache cache) {
            super(cache);
        }

        // Keys that carry a queue field are served from it; any other key keeps the cache's own behaviour.
        @Override
        @SuppressWarnings("unchecked")
        public Object getUnchecked(Object key) {
            // Only getUnchecked is overridden; get, getIfPresent and the rest still forward to the
            // wrapped cache, so a Holder key reaches its field only through this method.
            if (key instanceof Holder holder) {
                Deque queue = holder.bons$cosmeticarmor_coo49Queue();
                if (queue == null) {
                    // First use: create the queue and keep it on the player.
                    queue = new ArrayDeque();
                    holder.bons$cosmeticarmor_coo49SetQueue(queue);
                }
                return queue;
            }
            return super.getUnchecked(key);
        }
    }
}
