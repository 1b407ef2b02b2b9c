/*
 * Checks that ClientTemptSkip skips the tempt-goal handler only for entities joining a client
 * level, and lets it run when switched off.
 */
package bons.furious.patch.farmersdelight_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.Test;

class ClientTemptSkipTest {
    /**
     * Builds a join event on a bare level made with the given client argument, and passes the
     * level's f_46443_ to skip.
     */
    static boolean skipped(boolean client) {
        return ClientTemptSkip.skip(new EntityJoinLevelEvent(null, new Level(client) {
        }, false).getLevel().f_46443_);
    }

    @Test
    void onlyJoinsOnClientLevelsSkipTheTemptGoals() {
        assertTrue(skipped(true));
        assertFalse(skipped(false));
        ClientTemptSkip.enabled = false;
        try {
            assertFalse(skipped(true), "switched off, the handler runs");
        } finally {
            ClientTemptSkip.enabled = true;
        }
    }
}
