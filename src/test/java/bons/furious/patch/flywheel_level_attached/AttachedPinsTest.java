/*
 * Tests for AttachedPins, which wraps a Guava CacheBuilder's removal listener and loader so that
 * each loaded value is also pinned on its key through a per-builder Token. The tests call listener
 * on the builder first, then token, then builder and loader with that token. Removals then reach
 * the wrapped listener and drop the pin. The static enabled switch is shared, so the test that
 * turns it off restores it in finally.
 */
package bons.furious.patch.flywheel_level_attached;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class AttachedPinsTest {
    /**
     * Keys in the order the flywheel listener was told of them; JUnit makes a fresh instance, and
     * so a fresh list, for each test.
     */
    private final List<Object> removed = new ArrayList<>();
    private final RemovalListener<Object, Object> flywheel = n -> removed.add(n.getKey());
    /**
     * For key k the value is the string "value of " followed by k.
     */
    private final CacheLoader<Object, Object> load = CacheLoader.from(key -> "value of " + key);

    /** A level, as the Level mixin makes it: it holds its own pins. */
    static final class Level implements AttachedPins.Holder {
        /**
         * Null until a value is pinned, and set back to null once its removal is handled, as the
         * first test checks.
         */
        Object[] pins;

        public Object[] bons$attachedPins() {
            return pins;
        }

        public void bons$setAttachedPins(Object[] pins) {
            this.pins = pins;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLoadedValueIsPinnedOnItsLevelUntilFlywheelHearsOfItsRemoval() throws Exception {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        // The listener is wrapped before token is asked for, since token only answers for a
        // builder that went through listener.
        builder.removalListener(AttachedPins.listener(builder, flywheel));
        AttachedPins.Token token = AttachedPins.token(builder);
        LoadingCache<Object, Object> cache = AttachedPins.builder(builder, token).build(AttachedPins.loader(load, token));
        Level level = new Level();
        Object value = cache.get(level);
        assertSame(value, AttachedPins.pinned(level, token));
        // An explicit invalidation passes through the wrapped listener, which forwards the key to
        // flywheel and clears the level's pins.
        cache.invalidate(level);
        assertEquals(List.of(level), removed);
        assertNull(level.pins);
    }

    @Test
    void theTokenGoesOnlyToItsOwnBuilderOnce() {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        AttachedPins.listener(builder, flywheel);
        // A builder that never went through listener gets no token.
        assertNull(AttachedPins.token(CacheBuilder.newBuilder()));
        AttachedPins.listener(builder, flywheel);
        AttachedPins.Token token = AttachedPins.token(builder);
        // Asking a second time on the same builder yields null, even though listener was called on
        // it twice.
        assertNull(AttachedPins.token(builder));
        CacheBuilder<Object, Object> weak = CacheBuilder.newBuilder().weakKeys().weakValues();
        // A builder with weak keys and values comes back as the very same object.
        assertSame(weak, AttachedPins.builder(weak, token));
        // With the switch off, listener and loader hand back their own arguments and no token is
        // issued.
        AttachedPins.enabled = false;
        try {
            assertSame(flywheel, AttachedPins.listener(builder, flywheel));
            assertNull(AttachedPins.token(builder));
            assertSame(load, AttachedPins.loader(load, null));
        } finally {
            AttachedPins.enabled = true;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aRemovalUnpinsOnlyTheValueStillPinnedAndCollectedOnesAreNotForwarded() {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        RemovalListener<Object, Object> listener = AttachedPins.listener(builder, flywheel);
        AttachedPins.Token token = AttachedPins.token(builder);
        Object key = new Object();
        AttachedPins.pin(key, token, "old");
        AttachedPins.pin(key, token, "new");
        // Removing the replaced "old" value leaves "new" pinned.
        listener.onRemoval(RemovalNotification.create(key, "old", RemovalCause.REPLACED));
        assertEquals("new", AttachedPins.pinned(key, token));
        long released = AttachedPins.RELEASED.get();
        // A COLLECTED notification with a null value raises RELEASED by one, and after both
        // notifications flywheel has heard of the key only once.
        listener.onRemoval(RemovalNotification.create(key, null, RemovalCause.COLLECTED));
        assertEquals(released + 1, AttachedPins.RELEASED.get());
        assertEquals(List.of(key), removed);
        listener.onRemoval(RemovalNotification.create(key, "new", RemovalCause.EXPLICIT));
        assertNull(AttachedPins.pinned(key, token));
    }

    @Test
    void aLevelNoLongerReachableFromOutsideIsCollectedThoughPinnedAndShadowed() throws Exception {
        // shadowLoad is private, so it is reached by reflection.
        Method shadowLoad = AttachedPins.class.getDeclaredMethod("shadowLoad", AttachedPins.Token.class, Object.class, Object.class);
        shadowLoad.setAccessible(true);
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        AttachedPins.listener(builder, flywheel);
        AttachedPins.Token token = AttachedPins.token(builder);
        CacheLoader<Object, Object> loader = AttachedPins.loader(load, token);
        Object level = new Level();
        Object other = new Object();
        // One key is a Holder and one a plain Object, so collection is checked for both kinds of
        // key.
        shadowLoad.invoke(null, token, level, loader.load(level));
        shadowLoad.invoke(null, token, other, loader.load(other));
        WeakReference<Object> levelGone = new WeakReference<>(level);
        WeakReference<Object> otherGone = new WeakReference<>(other);
        // Once the locals are cleared, the weak references are the only way to see whether pins or
        // shadow entries keep the keys alive.
        level = null;
        other = null;
        // System.gc is only a request, so it is retried up to 50 times with 10 ms pauses, stopping
        // early once both keys are gone.
        for (int i = 0; i < 50 && (levelGone.get() != null || otherGone.get() != null); i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(levelGone.get());
        assertNull(otherGone.get());
    }
}
