package bons.furious.patch.iceandfire_dens_c49;

import bons.furious.guard.Guards;
import bons.pure.config.PureConfig;

import com.github.alexthe666.iceandfire.IafConfig;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.LevelData;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared state and helpers for the Ice and Fire dragon den structures.
 */
public final class Dens {

    /**
     * This key is both the guard key and the name shown in the failure log.
     */
    public static final String KEY = "iceandfire_structure_dens";

    public static final String CAVE_DISTANCE_KEY = "iceandfire_structure_dens_cave_spawn_distance";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Only the exact value "false", in any case, disables the feature; any other value leaves it
     * on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.iceandfireStructureDens", "true"));

    /**
     * How a dragon is materialised once its den has been decided.
     */
    public static volatile DragonMaker dragons = DragonMaker.REAL;

    /**
     * Cached decision of {@link #active()}; cleared by {@link #reset()}.
     */
    private static volatile Boolean active;

    private static volatile boolean failed;

    static volatile boolean structureTypeRegistered;

    static volatile boolean pieceTypeRegistered;

    static volatile boolean packAdded;

    private Dens() {
    }

    /**
     * Double-checked locking on a volatile field means Guards.decide runs at most once between
     * resets.
     */
    public static boolean active() {
        Boolean decision = active;
        if (decision == null) {
            synchronized (Dens.class) {
                decision = active;
                if (decision == null) {
                    active = decision = enabled && Guards.decide(KEY).state() == Guards.State.APPLY;
                }
            }
        }
        return decision;
    }

    /**
     * Whether the pack has been added and the stock cave is therefore suppressed.
     */
    public static boolean suppressing() {
        // This reflects only packAdded and does not consult active().
        return packAdded;
    }

    /**
     * Clears the cached decision.
     */
    static void reset() {
        active = null;
    }

    /**
     * Logs the first failure only.
     */
    static void failOnce(final String doing, final Throwable thrown) {
        // After the first call every later failure is dropped without a log line; reset() does not
        // clear this flag.
        if (failed) {
            return;
        }
        failed = true;
        LOGGER.warn(
                "Bons and Furious: {} could not {} ({}); that dragon cave is left out",
                KEY,
                doing,
                thrown.toString()
        );
    }

    /**
     * The minimum distance from spawn for a dragon cave to be placed; IaF's own dangerous world-gen
     * limit unless the option is enabled.
     */
    static double caveSpawnDistance() {
        return PureConfig.isEnabled(CAVE_DISTANCE_KEY)
                ? Dens.CaveDistance.VALUE
                : IafConfig.dangerousWorldGenDistanceLimit;
    }

    /**
     * Holder class so the option is read only on first use.
     */
    private static final class CaveDistance {
        /**
         * The value is read once, on first use, and later option changes are not seen until
         * restart.
         */
        static final int VALUE = PureConfig.intValue(CAVE_DISTANCE_KEY, 800, 0, 30_000_000);
    }

    /**
     * The overworld spawn point's {@code [x, z]}, or {@code [0, 0]} before the overworld is up.
     */
    static int[] spawnXZ() {
        final MinecraftServer currentServer = ServerLifecycleHooks.getCurrentServer();
        // With no running server, or before the overworld exists, the spawn falls back to the
        // origin.
        final ServerLevel level = currentServer == null ? null : currentServer.m_129783_();
        if (level == null) {
            return new int[]{0, 0};
        }
        final LevelData data = level.m_6106_();
        // A new array is made on each call, holding spawn x then spawn z.
        return new int[]{data.m_6789_(), data.m_6526_()};
    }

    /**
     * Wraps the stock cave feature: skipped while suppressing, otherwise run as usual.
     */
    public static boolean stockCave(final FeaturePlaceContext<NoneFeatureConfiguration> context, final Operation<Boolean> operation) {
        if (Dens.suppressing()) {
            // The stock feature is not run and reports that nothing was placed.
            return false;
        }
        return operation.call(context);
    }
}
