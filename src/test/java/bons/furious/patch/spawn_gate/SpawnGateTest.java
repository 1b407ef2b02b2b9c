/*
 * Checks that SpawnGate.bumpAll adds one to every epoch in place: 0, 5 and -1 become 1, 6 and 0.
 */
package bons.furious.patch.spawn_gate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class SpawnGateTest {
    @Test
    void aSaveAdvancesEveryEpoch() {
        long[] epochs = {0, 5, -1};
        SpawnGate.bumpAll(epochs);
        assertArrayEquals(new long[] {1, 6, 0}, epochs);
    }
}
