/*
 * Checks that PhaseLabels.label turns a phase's toString into a capitalised label with underscores
 * as spaces, builds it once per phase and returns the same String instance on later calls.
 */
package bons.furious.patch.colorwheel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.djefrey.colorwheel.engine.ClrwlRenderingPhase;

import org.junit.jupiter.api.Test;

class PhaseLabelsTest {
    static ClrwlRenderingPhase phase(String name) {
        return new ClrwlRenderingPhase() {
            @Override
            public String toString() {
                return name;
            }
        };
    }

    @Test
    void aPhaseGetsItsCapitalisedLabelBuiltOnce() {
        ClrwlRenderingPhase phase = phase("TERRAIN_CUTOUT_MIPPED");
        // "TERRAIN_CUTOUT_MIPPED" becomes "Terrain cutout mipped": first letter kept, the rest
        // lower case, underscores as spaces.
        String label = PhaseLabels.label(phase, false);
        assertEquals("Terrain cutout mipped", label);
        assertSame(label, PhaseLabels.label(phase, false));
        // The boolean argument does not change a label that is already built.
        assertSame(label, PhaseLabels.label(phase, true));
        assertEquals("Entities", PhaseLabels.label(phase("ENTITIES"), true));
    }
}
