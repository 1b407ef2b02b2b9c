// Stand-in for Just Dire Things' com.direwolf20.justdirethings.common.blockentities.basebe.AreaAffectingData, written from this mod's calls.
package com.direwolf20.justdirethings.common.blockentities.basebe;

public class AreaAffectingData {
    /** Whether the block's area preview is shown. */
    public boolean renderArea;
}
