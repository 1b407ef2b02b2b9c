// Stand-in for Simply Swords's net.sweenus.simplyswords.item.custom.WhisperwindSwordItem, written from this mod's calls.
package net.sweenus.simplyswords.item.custom;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WhisperwindSwordItem {
    /** The entities each player's dash has hit, by player id. */
    public static final Map<UUID, Object> DASH_HIT_MAP = new ConcurrentHashMap<>();
}
