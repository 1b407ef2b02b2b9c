// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.ai.DragonAITarget, written from this mod's calls.
package com.github.alexthe666.iceandfire.entity.ai;

public class DragonAITarget {
}
