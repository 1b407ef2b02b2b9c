// Stand-in for Torchmaster's net.xalcon.torchmaster.common.logic.entityblocking.megatorch.MegatorchEntityBlockingLight, written from this mod's calls.
package net.xalcon.torchmaster.common.logic.entityblocking.megatorch;

import net.minecraft.core.BlockPos;

public class MegatorchEntityBlockingLight {
    /** The torch's position. */
    private BlockPos pos;
}
