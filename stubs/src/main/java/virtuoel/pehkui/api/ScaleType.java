// Stand-in for Pehkui's virtuoel.pehkui.api.ScaleType, written from this mod's calls.
package virtuoel.pehkui.api;

import java.util.Collection;
import java.util.LinkedHashSet;

public class ScaleType {
    private final Collection<ScaleEventCallback> preTickEvent = new LinkedHashSet<>();
    private final Collection<ScaleEventCallback> postTickEvent = new LinkedHashSet<>();

    /** The listeners run before a scale data's tick. */
    public Collection<ScaleEventCallback> getPreTickEvent() {
        return preTickEvent;
    }

    /** The listeners run after a scale data's tick. */
    public Collection<ScaleEventCallback> getPostTickEvent() {
        return postTickEvent;
    }
}
