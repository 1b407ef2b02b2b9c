// Stand-in for Subtle Effects' einstein.subtle_effects.ticking.GeyserManager, written from this mod's calls.
package einstein.subtle_effects.ticking;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeyserManager {
    public static final Map<Object, List<?>> ACTIVE_GEYSERS = new HashMap<>();
    public static final Map<Object, List<?>> INACTIVE_GEYSERS = new HashMap<>();
}
