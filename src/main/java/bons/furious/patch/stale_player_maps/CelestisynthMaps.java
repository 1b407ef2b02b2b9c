package bons.furious.patch.stale_player_maps;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Registers Celestisynth's three per-player animation maps of {@code CSAnimator}
 * ({@code animationData}, {@code otherAnimationData}, {@code mirroredAnimationData}) with
 * {@link StalePlayerKeys}, so players that left no longer stay in them.
 */
public final class CelestisynthMaps {

    /** Config key. */
    public static final String KEY = "stale_player_map_purge_celestisynth";

    /** Toggle, initialised from the {@code bons_and_furious.stalePlayerMapPurgeCelestisynth} system property. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.stalePlayerMapPurgeCelestisynth", "true"));

    private CelestisynthMaps() {}

    /**
     * Tracks all three maps as identity-keyed, client-side maps
     * ({@link StalePlayerKeys.Kind#IDENTITY}, {@link StalePlayerKeys.Side#CLIENT}).
     */
    public static void track(Map<?, ?> animationData, Map<?, ?> otherAnimationData,
            Map<?, ?> mirroredAnimationData) {
        // One supplier is shared by all three maps and read on every event, so changing enabled
        // takes effect without tracking the maps again.
        BooleanSupplier isEnabled = () -> enabled;
        // A null lock means the map is written without synchronising. A null map is skipped, so
        // the other two are still tracked. All three share KEY, so they are logged once as a
        // group.
        StalePlayerKeys.track(KEY, "Celestisynth CSAnimator.animationData", animationData,
                StalePlayerKeys.Kind.IDENTITY, StalePlayerKeys.Side.CLIENT, null, isEnabled);
        StalePlayerKeys.track(KEY, "Celestisynth CSAnimator.otherAnimationData", otherAnimationData,
                StalePlayerKeys.Kind.IDENTITY, StalePlayerKeys.Side.CLIENT, null, isEnabled);
        StalePlayerKeys.track(KEY, "Celestisynth CSAnimator.mirroredAnimationData", mirroredAnimationData,
                StalePlayerKeys.Kind.IDENTITY, StalePlayerKeys.Side.CLIENT, null, isEnabled);
    }

}
