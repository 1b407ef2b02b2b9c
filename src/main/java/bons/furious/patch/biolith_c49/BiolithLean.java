package bons.furious.patch.biolith_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.datafixers.util.Either;
import com.terraformersmc.biolith.impl.biome.BiomeCoordinator;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.server.RegistryLayer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Two Biolith fixes:
 *
 * <p>{@link #entries} - {@code biolith_biome_entries_lock_free} - once Biolith's biome list is built, it is
 * returned directly instead of calling through Biolith's locked path.
 *
 * <p>{@link #early} - {@code biolith_early_registry_capture} - hands the server registries to Biolith's
 * {@code BiomeCoordinator} at the start of {@code WorldStem}.
 */
public final class BiolithLean {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Default on. Off calls straight through to Biolith every time. */
    public static volatile boolean lockFree =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.biolithBiomeEntriesLockFree", "true"));
    /** Every hook call is compared against the real one, and the real answer is returned. */
    public static final boolean LOCK_FREE_SHADOW = Boolean.getBoolean("bons_and_furious.biolithBiomeEntriesLockFree.shadow");
    /** Default on. Off returns the registries untouched. */
    public static volatile boolean early =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.biolithEarlyRegistryCapture", "true"));

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** How many times the registries were handed to Biolith early. */
    public static final AtomicLong EARLY_CALLS = new AtomicLong();

    private static volatile boolean lockAnnounced;
    private static volatile boolean earlyAnnounced;

    private BiolithLean() {}

    public static Object entries(Object captured, Either<?, ?> either, Function<?, ?> fromLeft,
            Function<?, ?> fromRight, Operation<Object> operation) {
        // No built list yet: call through.
        if (!lockFree || captured == null) return operation.call(either, fromLeft, fromRight);

        if (LOCK_FREE_SHADOW) {
            // Compare the built list against what Biolith returns now; the live answer wins.
            Object fresh = operation.call(either, fromLeft, fromRight);
            SHADOW_CHECKS.incrementAndGet();
            // Compared by identity: a newly built list with the same contents still counts as a
            // mismatch.
            if (fresh != captured) {
                long mismatches = SHADOW_MISMATCHES.incrementAndGet();
                if (mismatches <= 20) {
                    LOGGER.warn("Bons and Furious: biolith_biome_entries_lock_free shadow mismatch #{}: Biolith returned another list", mismatches);
                }
            }
            // The live answer is returned, so shadow mode never serves the captured list.
            return fresh;
        }
        // Logged only on the path that actually returns the captured list.
        if (!lockAnnounced) {
            lockAnnounced = true;
            LOGGER.info("Bons and Furious: biolith_biome_entries_lock_free applies (Biolith's biome list is read without its lock once built)");
        }
        return captured;
    }

    /**
     * Hands registries to Biolith and returns them unchanged, so the caller's flow is the same.
     */
    public static LayeredRegistryAccess<RegistryLayer> early(LayeredRegistryAccess<RegistryLayer> registries) {
        if (!early || registries == null) return registries;

        // Runs on every call, not once; EARLY_CALLS counts each hand-over.
        BiomeCoordinator.setRegistryManager(registries);
        EARLY_CALLS.incrementAndGet();
        if (!earlyAnnounced) {
            earlyAnnounced = true;
            LOGGER.info("Bons and Furious: biolith_early_registry_capture applies (Biolith gets the server registries at the start of WorldStem)");
        }
        return registries;
    }
}
