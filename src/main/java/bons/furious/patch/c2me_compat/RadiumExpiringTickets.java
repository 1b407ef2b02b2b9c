package bons.furious.patch.c2me_compat;

import net.minecraft.server.level.Ticket;
import net.minecraft.util.SortedArraySet;

/**
 * Holds one shared empty ticket set.
 */
public final class RadiumExpiringTickets {
    /** The one shared empty set. */
    public static final SortedArraySet<Ticket<?>> NONE = SortedArraySet.m_14246_(0);

    private RadiumExpiringTickets() {}
}
