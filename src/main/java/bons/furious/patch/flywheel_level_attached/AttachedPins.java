package bons.furious.patch.flywheel_level_attached;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.collect.MapMaker;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Builds Flywheel's per-level caches with weak keys and weak values, and keeps each loaded value
 * reachable through its key instead: the value is pinned on the key (on the key itself when it is a
 * {@link Holder}, otherwise in {@link #OTHER_KEYS}) for as long as the cache holds the entry.
 *
 * <p>{@link #LOADED} counts values produced by the loader, {@link #REMOVED} counts removals that are
 * forwarded to Flywheel's own listener, and {@link #RELEASED} counts entries dropped because they were
 * collected. In shadow mode a value loaded again for a key that was never reported removed is counted
 * in {@link #SHADOW_MISMATCHES} and logged for the first 20 occurrences.
 */
public final class AttachedPins {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Only the value "false", in any case, turns this off; a missing property leaves it on.
     */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.flywheelLevelAttachedWeakKeys", "true"));

    /**
     * On only when the property is "true", in any case.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.flywheelLevelAttachedWeakKeys.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong LOADED = new AtomicLong();
    public static final AtomicLong REMOVED = new AtomicLong();
    public static final AtomicLong RELEASED = new AtomicLong();

    private static volatile boolean announced;
    private static volatile boolean announcedRelease;

    private static final Object LOCK = new Object();

    /** Pins for keys that do not implement {@link Holder}, by key identity; the keys are held weakly. */
    private static final Map<Object, Object[]> OTHER_KEYS = new MapMaker().weakKeys().makeMap();

    /**
     * Shadow mode: the values seen loaded per token and key, until their removal is reported or the key
     * is collected.
     */
    private static final Map<Token, Map<Object, WeakReference<Object>>> SHADOW_SEEN = new IdentityHashMap<>();

    /** Carries a cache builder and the token minted for it on the current thread. */
    private static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    private AttachedPins() {
    }

    /** Identifies one cache built through this patch and carries Flywheel's removal listener for it. */
    public static final class Token {

        /** The listener Flywheel registered for the cache; removals are forwarded to it. */
        private final RemovalListener<Object, Object> flywheel;

        Token(RemovalListener<Object, Object> flywheel) {
            this.flywheel = flywheel;
        }
    }

    /** A key that stores its own pins. */
    public interface Holder {

        Object[] bons$attachedPins();

        void bons$setAttachedPins(Object[] pins);
    }

    /**
     * Mints the {@link Token} for the builder and stands in for Flywheel's {@link RemovalListener}.
     * The builder is remembered so that {@link #token} only hands the token back for that builder.
     */
    public static RemovalListener listener(CacheBuilder builder, RemovalListener flywheel) {
        if (!enabled) {
            // Clears a token left by an earlier builder so that a later builder cannot claim it.
            PENDING.remove();
            return flywheel;
        }
        Token token = new Token(flywheel);
        PENDING.set(new Object[]{builder, token});
        return notification -> onRemoval(token, notification);
    }

    /** Claims the token if {@code builder} is the one that just asked for a listener. */
    public static Token token(CacheBuilder<?, ?> builder) {
        Object[] pending = PENDING.get();
        // A token is claimed at most once; a second call on the same thread gets null.
        PENDING.remove();
        // The builder is compared by identity.
        return pending != null && pending[0] == builder ? (Token) pending[1] : null;
    }

    /**
     * Makes the builder hold its keys and values weakly. A call Guava rejects because the builder is
     * already configured that way is ignored.
     */
    public static CacheBuilder builder(CacheBuilder builder, Token token) {
        // Without a token the builder keeps Flywheel's own key and value strength.
        if (token == null) {
            return builder;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: flywheel_level_attached_weak_keys applies (Flywheel's per-level caches keep a level's entry only while the level is reachable from outside the cache){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        try {
            // Guava throws IllegalStateException when the key strength was already set; that case
            // is ignored.
            builder.weakKeys();
        } catch (IllegalStateException ignored) {
        }
        try {
            builder.weakValues();
        } catch (IllegalStateException ignored) {
        }
        return builder;
    }

    /** Wraps the loader so that every loaded value is pinned to its key; without a token, the loader itself. */
    public static CacheLoader loader(CacheLoader flywheel, Token token) {
        return token == null ? flywheel : new PinningLoader(flywheel, token);
    }

    /** Delegates to Flywheel's loader and pins what it returns. */
    static final class PinningLoader extends CacheLoader<Object, Object> {

        private final CacheLoader<Object, Object> flywheel;
        private final Token token;

        PinningLoader(CacheLoader<Object, Object> flywheel, Token token) {
            this.flywheel = flywheel;
            this.token = token;
        }

        @Override
        public Object load(Object key) throws Exception {
            Object value = flywheel.load(key);
            if (value != null) {
                // Pinning before the value reaches the cache keeps it strongly reachable from its
                // key. With weak values and no other reference, the entry could otherwise be
                // collected right after loading.
                pin(key, token, value);
                LOADED.incrementAndGet();
                if (SHADOW) shadowLoad(token, key, value);
            }
            return value;
        }
    }

    /**
     * Collected entries are only counted. Any other removal unpins the value and is forwarded to
     * Flywheel's listener.
     */
    private static void onRemoval(Token token, RemovalNotification<Object, Object> notification) {
        Object value = notification.getValue();
        // A collected entry is neither unpinned nor forwarded to Flywheel's listener. Only entries
        // removed for another cause reach that listener.
        if (notification.getCause() == RemovalCause.COLLECTED || value == null) {
            long n = RELEASED.incrementAndGet();
            if (!announcedRelease) {
                announcedRelease = true;
                LOGGER.info("Bons and Furious: flywheel_level_attached_weak_keys released the first Flywheel level entry whose level was no longer reachable ({} so far)",
                        n);
            }
            return;
        }
        Object key = notification.getKey();
        // Without a key there is nothing to unpin, but the removal is still counted and forwarded.
        if (key != null) {
            unpin(key, token, value);
            if (SHADOW) shadowRemove(token, key);
        }
        REMOVED.incrementAndGet();
        token.flywheel.onRemoval(notification);
    }

    /**
     * Records {@code value} as the token's pin on {@code key}, replacing an earlier one. Pins are kept
     * as token/value pairs in an array that is copied on every change.
     */
    static void pin(Object key, Token token, Object value) {
        synchronized (LOCK) {
            Object[] pins = key instanceof Holder holder ? holder.bons$attachedPins() : OTHER_KEYS.get(key);
            int i = indexOf(pins, token);
            Object[] next;
            if (i >= 0) {
                // A stored array is never changed; every change builds a new one. The layout is
                // token, value, token, value. For example, adding a third token to a 4-slot array
                // gives 6 slots, with the token at 4 and the value at 5.
                next = pins.clone();
                next[i + 1] = value;
            } else {
                // A key with no pins yet gets a 2-slot array.
                int n = pins == null ? 0 : pins.length;
                next = new Object[n + 2];
                if (n > 0) System.arraycopy(pins, 0, next, 0, n);
                next[n] = token;
                next[n + 1] = value;
            }
            store(key, next);
        }
    }

    /** Drops the token's pin on {@code key}, but only while it still is {@code value}. */
    static void unpin(Object key, Token token, Object value) {
        synchronized (LOCK) {
            Object[] pins = key instanceof Holder holder ? holder.bons$attachedPins() : OTHER_KEYS.get(key);
            int i = indexOf(pins, token);
            // The value check keeps a pin set by a newer load. When an entry is replaced, the new
            // value is pinned before the old one's removal arrives, so only a pin still equal to
            // the removed value is dropped.
            if (i < 0 || pins[i + 1] != value) {
                return;
            }
            Object[] next = null;
            // Removing the last pair stores null, which clears the holder field or drops the
            // OTHER_KEYS entry. For example, from 6 slots with the pair at 2, indices 0-1 and 4-5
            // are copied into a 4-slot array.
            if (pins.length > 2) {
                next = new Object[pins.length - 2];
                System.arraycopy(pins, 0, next, 0, i);
                System.arraycopy(pins, i + 2, next, i, pins.length - i - 2);
            }
            store(key, next);
        }
    }

    /** The caller holds {@link #LOCK}. */
    private static void store(Object key, Object[] pins) {
        if (key instanceof Holder holder) {
            holder.bons$setAttachedPins(pins);
        } else if (pins == null) {
            OTHER_KEYS.remove(key);
        } else {
            OTHER_KEYS.put(key, pins);
        }
    }

    /** The caller holds {@link #LOCK}. */
    private static int indexOf(Object[] pins, Token token) {
        if (pins != null) {
            // Tokens sit only at even indices, so a value is never matched as a token.
            for (int i = 0; i < pins.length; i += 2) {
                if (pins[i] == token) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The value this token holds for the key, if any. Exposed for verification. */
    public static Object pinned(Object key, Token token) {
        synchronized (LOCK) {
            Object[] pins = key instanceof Holder holder ? holder.bons$attachedPins() : OTHER_KEYS.get(key);
            int i = indexOf(pins, token);
            // Null when this token has no pin on the key.
            return i < 0 ? null : pins[i + 1];
        }
    }

    private static void shadowLoad(Token token, Object key, Object value) {
        SHADOW_CHECKS.incrementAndGet();
        WeakReference<?> previous;
        synchronized (LOCK) {
            // Weak keys and a WeakReference, so the shadow record alone keeps neither the key nor the
            // value reachable.
            previous = SHADOW_SEEN.computeIfAbsent(token, t -> new MapMaker().weakKeys().makeMap())
                    .put(key, new WeakReference<>(value));
        }
        // A previous record means the key was loaded again with no removal reported in between.
        if (previous != null) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: flywheel_level_attached_weak_keys shadow mismatch #{}: {} was loaded again for a live key {} (the earlier value {} was lost without a removal)",
                        n, value, key, previous.get());
            }
        }
    }

    private static void shadowRemove(Token token, Object key) {
        synchronized (LOCK) {
            Map<Object, ?> seen = SHADOW_SEEN.get(token);
            if (seen != null) {
                // Forgets the key so that its next load is not counted as a mismatch.
                seen.remove(key);
            }
        }
    }
}
