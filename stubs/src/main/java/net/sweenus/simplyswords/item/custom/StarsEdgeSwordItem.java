// Stand-in for Simply Swords's net.sweenus.simplyswords.item.custom.StarsEdgeSwordItem, written from this mod's calls.
package net.sweenus.simplyswords.item.custom;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StarsEdgeSwordItem {
    /** The position saved for each player, by player id. */
    public static final Map<UUID, Object> savedPositions = new ConcurrentHashMap<>();
}
