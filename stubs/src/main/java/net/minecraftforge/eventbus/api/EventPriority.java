// Stand-in for Forge's net.minecraftforge.eventbus.api.EventPriority, written from this mod's calls.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, NORMAL, LOWEST
}
