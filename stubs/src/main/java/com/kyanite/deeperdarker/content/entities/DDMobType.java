// Stand-in for Deeper and Darker's com.kyanite.deeperdarker.content.entities.DDMobType, written from this mod's calls.
package com.kyanite.deeperdarker.content.entities;

import net.minecraft.world.entity.MobType;

public class DDMobType {
    public static final MobType SCULK = new MobType();
}
