// Stand-in for Minecraft's net.minecraft.world.entity.MobType, written from this mod's calls.
package net.minecraft.world.entity;

public class MobType {
    /** UNDEFINED */
    public static final MobType f_21640_ = new MobType();
}
