// Stand-in for Just Dire Things' com.direwolf20.justdirethings.common.blockentities.basebe.AreaAffectingBE, written from this mod's calls.
package com.direwolf20.justdirethings.common.blockentities.basebe;

public interface AreaAffectingBE {
    AreaAffectingData getAreaAffectingData();
}
