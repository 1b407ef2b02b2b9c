/*
 * Tests WorkstationPicks, which takes over the processor's read of its shared outputBlocksString
 * list and hands back a list that belongs to the current thread's pass. The wrapped random-source
 * creation starts a pass: begin runs the creation operation and returns its result. The field read
 * is replaced by candidates, and lastCandidates reports the current pass's list. The tests expect
 * three things: each pass starts empty, a thread that never called begin reads the real field, and
 * the enabled switch is taken once, at begin, rather than at every read.
 */
package bons.furious.patch.integratedvillages_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.craisinlord.integrated_villages.world.processors.WorkstationProcessor;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

class WorkstationPicksTest {
    /**
     * A single seeded source returned for every creation, so begin's result can be checked by
     * identity.
     */
    static final RandomSource RANDOM = RandomSource.m_216335_(7);
    static final Operation<RandomSource> CREATE = args -> RANDOM;

    /** The field read the mixin wraps: the processor's shared list. */
    static Operation<ArrayList<String>> field() {
        // args[0] is the receiver of the wrapped field read, so this operation yields the
        // processor's real shared list.
        return args -> ((WorkstationProcessor) args[0]).outputBlocksString;
    }

    @Test
    void aPlacementFillsItsOwnListAndTheSharedOneStaysEmpty() {
        WorkstationProcessor processor = new WorkstationProcessor();
        assertSame(RANDOM, WorkstationPicks.begin(CREATE));
        // Both adds land in the list begin opened for this thread, which is why the processor's
        // own list is still empty afterwards.
        WorkstationPicks.candidates(processor, field()).add("minecraft:lectern");
        WorkstationPicks.candidates(processor, field()).add("minecraft:barrel");

        assertTrue(processor.outputBlocksString.isEmpty());
        assertEquals(List.of("minecraft:lectern", "minecraft:barrel"), WorkstationPicks.lastCandidates());
        // A second begin replaces the pass's list, so the earlier picks are no longer reported.
        WorkstationPicks.begin(CREATE);
        assertEquals(List.of(), WorkstationPicks.lastCandidates(), "each pass starts empty");
    }

    @Test
    void threadsKeepApartAndOffOrBeforeBeginTheFieldIsRead() throws Exception {
        WorkstationProcessor processor = new WorkstationProcessor();
        WorkstationPicks.begin(CREATE);
        ArrayList<String> mine = WorkstationPicks.candidates(processor, field());
        AtomicReference<ArrayList<String>> other = new AtomicReference<>();
        // This thread never called begin, so candidates has no list of its own to give and falls
        // back to the field operation.
        Thread thread = new Thread(() -> other.set(WorkstationPicks.candidates(processor, field())));
        thread.start();
        thread.join();
        assertSame(processor.outputBlocksString, other.get(), "a thread that never began reads the field");
        assertNotSame(mine, other.get());

        // The switch is off at begin and back on before the read, yet the field is still read, so
        // the pass keeps the value it saw at begin.
        WorkstationPicks.enabled = false;
        try {
            WorkstationPicks.begin(CREATE);
            WorkstationPicks.enabled = true;
            assertSame(processor.outputBlocksString, WorkstationPicks.candidates(processor, field()),
                    "the switch is read once per pass");
        } finally {
            // The switch is static and shared by every test, so it is restored even when an
            // assertion fails.
            WorkstationPicks.enabled = true;
        }
    }
}
