package bons.furious.patch.capability_callers;

import bons.furious.mixin.capability_callers.CapabilityProviderCallerStateAccessor;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityDispatcher;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared machinery of the caller-memo family: a per-holder handle table that keeps capability
 * answers for registered owners. A table holds the dispatcher identity at [0], then per registered
 * slot the handle (or [ABSENT]) and an optional served value. Entries are served only while the
 * holder's dispatcher is unchanged and its capabilities are valid.
 */
public final class CallerCapabilityHandles {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static final Object LOCK = new Object();

    private static volatile int registeredSlots;

    /** Whether the entity-side table seams are compiled in. */
    static final boolean LAYER =
            CallerHandleTableHolder.class.isAssignableFrom(LivingEntity.class)
            && CapabilityProviderCallerStateAccessor.class.isAssignableFrom(CapabilityProvider.class);

    /** The Level-side twin. */
    static final boolean LEVEL_LAYER =
            CallerHandleTableHolder.class.isAssignableFrom(Level.class)
            && CapabilityProviderCallerStateAccessor.class.isAssignableFrom(CapabilityProvider.class);

    public static final Object ABSENT = new Object() {
        @Override public String toString() {
            return "bons_and_furious:absent";
        }
    };

    public static final Object MISS = new Object() {
        @Override public String toString() {
            return "bons_and_furious:miss";
        }
    };

    private CallerCapabilityHandles() {
    }

    public static final class Owner {
        final String key;
        final Capability<?>[] caps;
        final int base;
        final boolean shadow;
        final AtomicLong shadowChecks;
        final AtomicLong shadowMismatches;
        /** Whether an empty answer is cached as [ABSENT]. */
        final boolean absent;
        volatile boolean announced;

        Owner(String key, Capability<?>[] caps, int base, boolean shadow,
              AtomicLong shadowChecks, AtomicLong shadowMismatches, boolean absent) {
            this.key = key;
            this.caps = caps;
            this.base = base;
            this.shadow = shadow;
            this.shadowChecks = shadowChecks;
            this.shadowMismatches = shadowMismatches;
            this.absent = absent;
        }

        int slot(Capability<?> cap) {
            for (int i = 0; i < caps.length; i++) {
                if (caps[i] == cap) return base + i;
            }
            return -1;
        }
    }

    public static Owner register(String key, boolean shadow,
                                 AtomicLong shadowChecks, AtomicLong shadowMismatches,
                                 boolean absent, Capability<?>... caps) {
        Capability<?>[] distinct = Arrays.stream(caps)
                .filter(Objects::nonNull).distinct().toArray(Capability<?>[]::new);
        if (!LAYER) {
            LOGGER.info("Bons and Furious: {} stands down: forge_capability_handle_layer is off, so there is no table to keep answers in", key);
        }
        synchronized (LOCK) {
            int base = registeredSlots;
            registeredSlots = base + distinct.length;
            return new Owner(key, distinct, base, shadow, shadowChecks, shadowMismatches, absent);
        }
    }

    /**
     * Per entity class, whether its answers may be kept: true only if no class below LivingEntity,
     * other than Player and AbstractHorse, declares its own getCapability.
     */
    static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override protected Boolean computeValue(Class<?> entityClass) {
            for (Class<?> c = entityClass; c != null && c != LivingEntity.class; c = c.getSuperclass()) {
                if (c == Player.class || c == AbstractHorse.class) continue;
                if (declaresGetCapability(c)) return false;
                if (c == Object.class) return false;
            }
            return true;
        }
    };

    /** Per receiver class, whether no class below CapabilityProvider declares its own getCapability. */
    static final ClassValue<Boolean> PLAIN_LEVEL = new ClassValue<>() {
        @Override protected Boolean computeValue(Class<?> receiver) {
            for (Class<?> c = receiver; c != null && c != CapabilityProvider.class; c = c.getSuperclass()) {
                if (declaresGetCapability(c)) return false;
                if (c == Object.class) return false;
            }
            return true;
        }
    };

    /**
     * Whether the class itself declares getCapability(Capability) or getCapability(Capability, Direction);
     * a reflection failure answers true.
     */
    private static boolean declaresGetCapability(Class<?> receiver) {
        try {
            for (Method m : receiver.getDeclaredMethods()) {
                if (!m.getName().equals("getCapability")) continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length >= 1 && p[0] == Capability.class
                        && (p.length == 1 || (p.length == 2 && p[1] == Direction.class))) {
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            return true;
        }
    }

    /** Level twin of [lookup]: serves a kept handle, else runs the level's own lookup and keeps its answer. */
    public static <T> LazyOptional<T> lookupLevel(Level level, Capability<T> cap, Owner owner) {
        if (!LEVEL_LAYER || level == null) return level.getCapability(cap);
        int slot = owner.slot(cap);
        if (slot < 0) return level.getCapability(cap);
        CapabilityProviderCallerStateAccessor state = (CapabilityProviderCallerStateAccessor) level;
        CallerHandleTableHolder store = (CallerHandleTableHolder) level;
        boolean valid = state.bons$callerCapsValid();
        CapabilityDispatcher identity = state.bons$callerCapDispatcher();
        Object[] table = store.bons$callerHandles();
        if (table != null && identity != null && table[0] == identity && 2 + 2 * slot < table.length) {
            Object entry = table[1 + 2 * slot];
            if (entry == ABSENT) {
                LazyOptional<T> empty = LazyOptional.empty();
                return owner.shadow ? shadowLevel(level, cap, owner, empty) : empty;
            }
            if (entry instanceof LazyOptional<?>) {
                @SuppressWarnings("unchecked")
                LazyOptional<T> optional = (LazyOptional<T>) entry;
                if (table[2 + 2 * slot] == null && valid && optional.isPresent()) {
                    return owner.shadow ? shadowLevel(level, cap, owner, optional) : optional;
                }
            }
        }
        LazyOptional<T> live = level.getCapability(cap);
        // Store only for valid capabilities on a receiver that keeps the stock getCapability.
        if (valid && identity != null && PLAIN_LEVEL.get(level.getClass())) {
            if (live.isPresent()) keep(store, slot, identity, live, null, owner);
            else if (owner.absent && live == LazyOptional.empty()) keep(store, slot, identity, ABSENT, null, owner);
        }
        return live;
    }

    /** Shadow verification for a served Level capability lookup. */
    private static <T> LazyOptional<T> shadowLevel(Level level, Capability<T> cap,
                                                   Owner owner, LazyOptional<T> served) {
        LazyOptional<T> actual = level.getCapability(cap);
        owner.shadowChecks.incrementAndGet();
        if (actual != served && owner.shadowMismatches.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: {} shadow mismatch on {} for {}", owner.key, level, cap.getName());
        }
        return actual;
    }

    /** Serves a kept value while its handle is still fresh, else [MISS]. */
    public static Object keptFresh(Entity entity, Capability<?> cap, Owner owner) {
        if (!LAYER || !(entity instanceof LivingEntity)) return MISS;
        int slot = owner.slot(cap);
        if (slot < 0) return MISS;
        Object[] table = ((CallerHandleTableHolder) entity).bons$callerHandles();
        if (table == null || 2 + 2 * slot >= table.length) return MISS;
        Object served = table[2 + 2 * slot];
        if (served == null || !(table[1 + 2 * slot] instanceof LazyOptional<?> optional)) return MISS;
        CapabilityProviderCallerStateAccessor state = (CapabilityProviderCallerStateAccessor) entity;
        CapabilityDispatcher identity = state.bons$callerCapDispatcher();
        if (identity != null && table[0] == identity && state.bons$callerCapsValid() && optional.isPresent()) {
            return served;
        }
        return MISS;
    }

    /** Keeps a value derived from a present handle next to that handle. */
    public static void keepFresh(Entity entity, Capability<?> cap, Owner owner, LazyOptional<?> live, Object served) {
        if (!LAYER || served == null || live == null || !(entity instanceof LivingEntity)) return;
        int slot = owner.slot(cap);
        if (slot < 0) return;
        CapabilityProviderCallerStateAccessor state = (CapabilityProviderCallerStateAccessor) entity;
        CapabilityDispatcher identity = state.bons$callerCapDispatcher();
        if (state.bons$callerCapsValid() && identity != null && live.isPresent() && PLAIN.get(entity.getClass())) {
            keep((CallerHandleTableHolder) entity, slot, identity, live, served, owner);
        }
    }

    /** Shadow verification for a served value: counts a mismatch and answers the live value. */
    public static Object shadowValue(Entity entity, Capability<?> cap, Owner owner, Object served, Object live) {
        owner.shadowChecks.incrementAndGet();
        if (live != served && owner.shadowMismatches.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: {} shadow mismatch (value) on {} for {}", owner.key, entity,
                    cap == null ? null : cap.getName());
        }
        return live;
    }

    public static <T> LazyOptional<T> lookup(Entity entity, Capability<T> cap, Owner owner) {
        if (!LAYER || !(entity instanceof LivingEntity)) return entity.getCapability(cap);
        int slot = owner.slot(cap);
        if (slot < 0) return entity.getCapability(cap);
        CapabilityProviderCallerStateAccessor state = (CapabilityProviderCallerStateAccessor) entity;
        CallerHandleTableHolder store = (CallerHandleTableHolder) entity;
        boolean valid = state.bons$callerCapsValid();
        CapabilityDispatcher identity = state.bons$callerCapDispatcher();
        Object[] table = store.bons$callerHandles();
        if (table != null && identity != null && table[0] == identity && 2 + 2 * slot < table.length) {
            Object entry = table[1 + 2 * slot];
            if (entry == ABSENT) {
                LazyOptional<T> empty = LazyOptional.empty();
                return owner.shadow ? shadow(entity, cap, owner, empty) : empty;
            }
            if (entry instanceof LazyOptional<?>) {
                @SuppressWarnings("unchecked")
                LazyOptional<T> optional = (LazyOptional<T>) entry;
                if (table[2 + 2 * slot] == null && valid && optional.isPresent()) {
                    return owner.shadow ? shadow(entity, cap, owner, optional) : optional;
                }
            }
        }
        LazyOptional<T> live = entity.getCapability(cap);
        // Store only for valid capabilities on an entity class that keeps the stock getCapability.
        if (valid && identity != null && PLAIN.get(entity.getClass())) {
            if (live.isPresent()) keep(store, slot, identity, live, null, owner);
            else if (owner.absent && live == LazyOptional.empty()) keep(store, slot, identity, ABSENT, null, owner);
        }
        return live;
    }

    /** Shadow verification for a served entity capability lookup. */
    private static <T> LazyOptional<T> shadow(Entity entity, Capability<T> cap,
                                              Owner owner, LazyOptional<T> served) {
        LazyOptional<T> actual = entity.getCapability(cap);
        owner.shadowChecks.incrementAndGet();
        if (actual != served && owner.shadowMismatches.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: {} shadow mismatch on {} for {}", owner.key, entity, cap.getName());
        }
        return actual;
    }

    /** Writes one slot into a copy of the holder's table, starting a new table when the dispatcher changed. */
    private static void keep(CallerHandleTableHolder store, int slot, CapabilityDispatcher identity,
                             Object entry, Object served, Owner owner) {
        Object[] table = store.bons$callerHandles();
        int length = 1 + 2 * Math.max(registeredSlots, slot + 1);
        Object[] next = table != null && table[0] == identity
                ? Arrays.copyOf(table, Math.max(table.length, length))
                : new Object[length];
        next[0] = identity;
        next[1 + 2 * slot] = entry;
        next[2 + 2 * slot] = served;
        store.bons$setCallerHandles(next);
        if (!owner.announced) {
            owner.announced = true;
            LOGGER.info("Bons and Furious: {} applies (its capability lookups reuse each living entity's resolved {}){}",
                    owner.key, served != null ? "value" : "handle", owner.shadow ? " - shadow verification on" : "");
        }
    }
}
