package bons.furious.patch.stale_player_maps;

import java.util.Map;

/**
 * Registers TreeChop's {@code NoChopRecursion.lastChopTickByPlayers} map with {@link StalePlayerKeys}
 * as an ID-keyed, server-side map, so players that left no longer stay in it.
 */
public final class TreeChopMaps {

    /** Config key. */
    public static final String KEY = "stale_player_map_purge_treechop";

    /** Toggle, initialised from the {@code bons_and_furious.stalePlayerMapPurgeTreechop} system property. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.stalePlayerMapPurgeTreechop", "true"));

    private TreeChopMaps() {}

    /**
     * @param lastChopTickByPlayers TreeChop's per-player map of last chop ticks
     */
    public static void track(Map<?, ?> lastChopTickByPlayers) {
        // An ID map is re-keyed on join and purged only on a server-side leave with
        // UNLOADED_WITH_PLAYER. It has no inert-remote check and is SERVER-only, so client leaves,
        // level replacements and session ends never touch it.
        StalePlayerKeys.track(KEY, "TreeChop NoChopRecursion.lastChopTickByPlayers", lastChopTickByPlayers,
                StalePlayerKeys.Kind.ID, StalePlayerKeys.Side.SERVER, null, () -> enabled);
    }
}
