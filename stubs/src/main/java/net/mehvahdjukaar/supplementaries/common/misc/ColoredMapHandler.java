// Stand-in for Supplementaries's net.mehvahdjukaar.supplementaries.common.misc.ColoredMapHandler, written from this mod's calls.
package net.mehvahdjukaar.supplementaries.common.misc;

import net.minecraft.world.level.block.Block;

public class ColoredMapHandler {
    /** The block whose map colour stands for this one; the stand-in knows no custom colours. */
    public static Block getCustomColor(Block block) {
        return null;
    }
}
