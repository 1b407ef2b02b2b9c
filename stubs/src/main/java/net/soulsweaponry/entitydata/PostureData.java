// Stand-in for Soulslike Weaponry's net.soulsweaponry.entitydata.PostureData, written from this mod's calls.
package net.soulsweaponry.entitydata;

import net.minecraft.world.entity.LivingEntity;

public class PostureData {
    /** The entity's posture; the stand-in keeps none, so every entity is at 0. */
    public static int getPosture(LivingEntity entity) {
        return 0;
    }
}
