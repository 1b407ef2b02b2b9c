// Stand-in for Mystical Agriculture's com.blakebr0.mysticalagriculture.api.tinkering.ITinkerable, written from this mod's calls.
package com.blakebr0.mysticalagriculture.api.tinkering;

public interface ITinkerable {
    int getAugmentSlots();
}
