package bons.furious.patch.goety_boss_music_gates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Polarice3.Goety.common.entities.hostile.Wight;

import org.junit.jupiter.api.Test;

class GoetyMusicGatesTest {
    @Test
    void aTargetOfNoNamedBossClassIsSkippedAndCounted() {
        long skipped = GoetyMusicGates.skippedGoety;
        assertTrue(GoetyMusicGates.skipGoety(new Object()));
        assertFalse(GoetyMusicGates.skipGoety(new Wight()));
        assertFalse(GoetyMusicGates.skipGoety(new Wight() {
        }), "a subclass of a named class");
        assertFalse(GoetyMusicGates.skipGoety(null));
        assertEquals(skipped + 1, GoetyMusicGates.skippedGoety);
        assertTrue(GoetyMusicGates.skipHostility(new Wight()), "each mod has its own names");
    }

    @Test
    void aGateSwitchedOffSkipsNothing() {
        GoetyMusicGates.goety = false;
        try {
            assertFalse(GoetyMusicGates.skipGoety(new Object()));
        } finally {
            GoetyMusicGates.goety = true;
        }
    }
}
