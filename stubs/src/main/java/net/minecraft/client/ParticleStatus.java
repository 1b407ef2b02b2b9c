// Stand-in for Minecraft's net.minecraft.client.ParticleStatus, written from this mod's calls.
package net.minecraft.client;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
