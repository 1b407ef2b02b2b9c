package bons.furious.patch.create_outline_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class OutlineStepsTest {
    static final Vec3 FROM = new Vec3(0, 0, 0), TO = new Vec3(8, 0, 0);

    @Test
    void aBlockBesideThePreviousStepIsNotReadAgainWithinOnePick() {
        OutlineSteps.begin();
        OutlineSteps.step(new BlockPos(0, 0, 0), FROM, TO, 8);
        assertFalse(OutlineSteps.seen(new BlockPos(0, 1, 0)), "no previous step yet");
        OutlineSteps.step(new BlockPos(1, 0, 0), FROM, TO, 8);
        assertTrue(OutlineSteps.seen(new BlockPos(0, 1, 0)));
        assertTrue(OutlineSteps.seen(new BlockPos(-1, -1, 1)));
        assertFalse(OutlineSteps.seen(new BlockPos(2, 0, 0)));
        OutlineSteps.enabled = false;
        try {
            assertFalse(OutlineSteps.seen(new BlockPos(0, 1, 0)));
        } finally {
            OutlineSteps.enabled = true;
        }
        OutlineSteps.begin();
        assertFalse(OutlineSteps.seen(new BlockPos(0, 1, 0)), "a new pick");
    }
}
