// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectCategory, written from this mod's calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
