/*
 * Checks PeyroAuras.clientTracking. It tells the aura code to leave out tracking only for a spell
 * entity on a client level while serverOnly is set, and counts each such skip in trackingLeftOut.
 */
package bons.furious.patch.peyroscythe_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rinko1231.peyroscythe.spellentity.CrimsonMoon;
import com.rinko1231.peyroscythe.spellentity.holy.MundusEntity;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class PeyroAurasTest {
    /**
     * Built with true, this is the level the test treats as the client side.
     */
    static final Level CLIENT = new Level(true) {
    };
    static final Level SERVER = new Level(false) {
    };

    /**
     * Overrides the level getter so the moon reports the given level.
     */
    static CrimsonMoon moonOn(Level level) {
        return new CrimsonMoon() {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
    }

    @Test
    void auraTrackingIsLeftOutOnTheClientOnly() {
        long before = PeyroAuras.trackingLeftOut;
        assertTrue(PeyroAuras.clientTracking(moonOn(CLIENT)));
        assertFalse(PeyroAuras.clientTracking(moonOn(SERVER)));
        // Without a level the tracking runs as shipped.
        assertFalse(PeyroAuras.clientTracking(new MundusEntity()));
        // Only the client moon was left out, so the counter rose by exactly one.
        assertEquals(before + 1, PeyroAuras.trackingLeftOut);
        PeyroAuras.serverOnly = false;
        try {
            assertFalse(PeyroAuras.clientTracking(moonOn(CLIENT)));
        } finally {
            PeyroAuras.serverOnly = true;
        }
    }
}
