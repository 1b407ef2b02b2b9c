// Stand-in for Immersive Optimization's net.conczin.immersive_optimization.TickScheduler, written from this mod's calls.
package net.conczin.immersive_optimization;

import java.util.HashMap;
import java.util.Map;

public class TickScheduler {
    public static class LevelData {
        /** Priority per chunk. */
        public final Map<?, ?> blockEntityPriorities = new HashMap<Long, Integer>();
    }
}
