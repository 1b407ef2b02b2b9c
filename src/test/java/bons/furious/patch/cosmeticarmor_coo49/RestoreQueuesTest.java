package bons.furious.patch.cosmeticarmor_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.jupiter.api.Test;

class RestoreQueuesTest {
    /** A player as the mixin leaves it. */
    static final class Holder implements RestoreQueues.Holder {
        Deque<Runnable> queue;

        @Override
        public Deque<Runnable> bons$cosmeticarmor_coo49Queue() {
            return queue;
        }

        @Override
        public void bons$cosmeticarmor_coo49SetQueue(Deque<Runnable> queue) {
            this.queue = queue;
        }
    }

    final LoadingCache<Object, Deque<Runnable>> cache =
            CacheBuilder.newBuilder().build(CacheLoader.from(key -> new ArrayDeque<>()));

    @Test
    @SuppressWarnings("unchecked")
    void aPlayersRestoreQueueIsMadeOnceAndKeptOnThePlayer() {
        LoadingCache<Object, Object> queues = RestoreQueues.wrap(cache);
        Holder player = new Holder();
        Object queue = queues.getUnchecked(player);
        assertSame(player.queue, queue);
        assertSame(queue, queues.getUnchecked(player));
        assertEquals(0, cache.size(), "the cache is not asked");
        Object other = "not a player";
        assertSame(cache.getUnchecked(other), queues.getUnchecked(other));
    }

    @Test
    void aSwitchedOffOrMissingCacheComesBackAsItWas() {
        assertSame(null, RestoreQueues.wrap(null));
        RestoreQueues.enabled = false;
        try {
            assertSame(cache, RestoreQueues.wrap(cache));
        } finally {
            RestoreQueues.enabled = true;
        }
        assertNotSame(cache, RestoreQueues.wrap(cache));
    }
}
