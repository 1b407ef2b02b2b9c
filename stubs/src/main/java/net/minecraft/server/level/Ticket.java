// Stand-in for Minecraft's net.minecraft.server.level.Ticket, written from this mod's calls.
package net.minecraft.server.level;

public final class Ticket<T> {
}
