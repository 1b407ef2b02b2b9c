// Stand-in for Deeper and Darker's com.kyanite.deeperdarker.DeeperDarkerEvents, written from this mod's calls.
package com.kyanite.deeperdarker;

import net.minecraftforge.event.level.BlockEvent;

public class DeeperDarkerEvents {
    /** The block-break listener (its own work is not modelled here). */
    public static void breakEvent(BlockEvent.BreakEvent event) {
    }
}
