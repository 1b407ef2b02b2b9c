// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.ai.DragonAITargetNonTamed, written from this mod's calls.
package com.github.alexthe666.iceandfire.entity.ai;

public class DragonAITargetNonTamed {
}
