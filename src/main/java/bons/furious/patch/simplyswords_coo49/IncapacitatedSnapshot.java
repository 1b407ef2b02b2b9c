package bons.furious.patch.simplyswords_coo49;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.sweenus.simplyswords.api.IncapacitatingStatusEffectRegistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Answers whether any of an entity's active effects is registered as
 * incapacitating, reading a published snapshot of the registered ids
 * instead of taking the lock on {@link IncapacitatingStatusEffectRegistry}.
 */
public final class IncapacitatedSnapshot {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Kill switch. System property
     * {@code bons_and_furious.simplyswordsIncapacitatedLockfree}, default
     * {@code true}; only {@code false} (any case) turns it off. When off, the
     * check runs under the registry's lock.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.simplyswordsIncapacitatedLockfree", "true"));

    /**
     * Shadow mode. Off by default. With {@link #enabled} on it runs the locked
     * check as well as the snapshot read and counts disagreements, answering
     * from the snapshot either way.
     */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.simplyswordsIncapacitatedLockfree.shadow");

    /**
     * These only change in shadow mode.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final Set<ResourceLocation> EMPTY = Set.of();

    /** Replaced wholesale by {@link #publish(Set)}; never mutated in place. */
    private static volatile Set<ResourceLocation> snapshot = EMPTY;

    /** Announce the non-shadow configuration once, in the feature's voice. */
    private static volatile boolean announced;

    private IncapacitatedSnapshot() {}

    /** Replace the snapshot with a copy of the given ids. */
    public static void publish(Set<ResourceLocation> ids) {
        // Copying means later changes to the caller's set never reach readers. An empty input maps
        // to the shared immutable EMPTY.
        snapshot = ids.isEmpty() ? EMPTY : new HashSet<>(ids);
    }

    /**
     * Whether the entity has any registered incapacitating effect. Uses the
     * snapshot when enabled, otherwise the given set under the registry's lock.
     */
    public static boolean isIncapacitated(LivingEntity entity,
                                          Set<ResourceLocation> registered) {
        if (!enabled) {
            synchronized (IncapacitatingStatusEffectRegistry.class) {
                return check(entity, registered);
            }
        }
        // Read the volatile field once so the emptiness test and the lookups see the same set even
        // if publish swaps it mid-call.
        Set<ResourceLocation> ids = snapshot;
        // Before the first publish the snapshot is EMPTY, so the answer is false for every entity.
        boolean answer = entity != null && !ids.isEmpty() && anyRegistered(entity, ids);
        if (SHADOW) {
            shadow(entity, registered, answer);
        } else if (!announced && !ids.isEmpty()) {
            announce();
        }
        return answer;
    }

    /**
     * Callers hold the registry class's monitor around this.
     */
    private static boolean check(LivingEntity entity, Set<ResourceLocation> registered) {
        return entity != null
                && !registered.isEmpty()
                && anyRegistered(entity, registered);
    }

    /** Whether any active effect's registry id is in the given set. */
    private static boolean anyRegistered(LivingEntity entity,
                                         Set<ResourceLocation> registered) {
        for (MobEffectInstance active : entity.m_21220_()) {
            if (registered.contains(
                    BuiltInRegistries.f_256974_.m_7981_(active.m_19544_()))) {
                return true;
            }
        }
        return false;
    }

    private static void shadow(LivingEntity entity, Set<ResourceLocation> registered,
                               boolean answer) {
        boolean checked;
        synchronized (IncapacitatingStatusEffectRegistry.class) {
            checked = check(entity, registered);
        }
        SHADOW_CHECKS.incrementAndGet();
        // The snapshot is read before the lock is taken, so a publish in between can also show up
        // here as a mismatch.
        if (checked != answer) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first few mismatches are logged.
            if (mismatches <= 20) {
                LOGGER.warn("Bons and Furious: simplyswords_incapacitated_lockfree shadow mismatch #{}: {} answered "
                                + "{}, the locked check {}",
                        mismatches, entity, answer, checked);
            }
        }
    }

    /**
     * This locks IncapacitatedSnapshot.class, not the registry class, so announcing never waits on
     * the registry's lock.
     */
    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: simplyswords_incapacitated_lockfree: Simply Swords' incapacitation check "
                + "runs without its lock ({} effect(s) registered)",
                snapshot.size());
    }
}
