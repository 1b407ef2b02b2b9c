/*
 * Checks that the shared set RadiumExpiringTickets.NONE holds no tickets.
 */
package bons.furious.patch.c2me_compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RadiumExpiringTicketsTest {
    @Test
    void theSharedTicketSetIsEmpty() {
        assertTrue(RadiumExpiringTickets.NONE.isEmpty());
    }
}
