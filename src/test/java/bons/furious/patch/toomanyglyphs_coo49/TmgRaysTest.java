package bons.furious.patch.toomanyglyphs_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TmgRaysTest {
    long time = 100;

    @BeforeEach
    void client() {
        new Minecraft().f_91073_ = new ClientLevel() {
            @Override
            public long m_46467_() {
                return time;
            }
        };
        TmgRays.resetForProof();
    }

    @AfterEach
    void reset() {
        TmgRays.resetForProof();
    }

    @Test
    void beamsBeyondTheBudgetAreNotDrawnInOneTick() {
        assertFalse(TmgRays.skipRay());
        for (int i = 0; i < 1024; i++) TmgRays.counted();
        long skipped = TmgRays.raysSkipped;
        assertTrue(TmgRays.skipRay());
        assertEquals(skipped + 1, TmgRays.raysSkipped);
        time++;
        assertFalse(TmgRays.skipRay());
    }

    @Test
    void switchedOffOrWithoutLevelNothingIsSkipped() {
        assertFalse(TmgRays.skipRay());
        for (int i = 0; i < 2000; i++) TmgRays.counted();
        TmgRays.budget = false;
        try {
            assertFalse(TmgRays.skipRay());
        } finally {
            TmgRays.budget = true;
        }
        Minecraft.m_91087_().f_91073_ = null;
        assertFalse(TmgRays.skipRay());
    }
}
