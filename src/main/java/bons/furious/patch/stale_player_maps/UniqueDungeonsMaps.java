/*
 * Holds only the shadow flag; it is final and read at class load, so it ignores later changes to
 * the property.
 */
package bons.furious.patch.stale_player_maps;

/** Unique Dungeons' side of the player maps: while {@link #SHADOW} is set, the ids of players that left are kept. */
public final class UniqueDungeonsMaps {
    /** On only when the property is "true", ignoring case; read once, at class load. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.stalePlayerMapPurgeUniquedungeons.shadow");

    private UniqueDungeonsMaps() {
    }
}
