// Stand-in for Minecraft's net.minecraft.server.level.TicketType, written from this mod's calls.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    /** create */
    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) {
        // The name and comparator are dropped here, where Minecraft keeps both.
        return new TicketType<>();
    }
}
