/*
 * Checks OcclusionMemo.is, which takes a holder, a tag and a kept answer (UNKNOWN, TRUE or FALSE)
 * and returns an int. Only an UNKNOWN answer for the copycat base tag makes it ask the holder.
 * Another tag, or enabled set to false, always asks.
 */
package bons.furious.patch.copycats_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class OcclusionMemoTest {
    static final ResourceLocation BASE = new ResourceLocation("copycats", "copycat_base");

    /** A holder in the tags it is asked about when {@code in}, counting the questions. */
    static Holder<Object> holder(boolean in, AtomicInteger asked) {
        // m_203373_ counts each tag question and answers in, so asked shows when the holder was
        // consulted.
        return new Holder<>() {
            @Override
            public Object m_203334_() {
                return null;
            }

            @Override
            public boolean m_203373_(ResourceLocation tag) {
                asked.incrementAndGet();
                return in;
            }
        };
    }

    @Test
    void theHolderIsAskedOnceAndTheAnswerComesBackToBeKept() {
        AtomicInteger asked = new AtomicInteger();
        // With UNKNOWN the holder is asked: in the tag gives 5, out of it gives 2.
        assertEquals(5, OcclusionMemo.is(holder(true, asked), BASE, OcclusionMemo.UNKNOWN));
        assertEquals(2, OcclusionMemo.is(holder(false, asked), BASE, OcclusionMemo.UNKNOWN));
        assertEquals(1, OcclusionMemo.is(holder(false, asked), BASE, OcclusionMemo.TRUE));
        // Kept TRUE and FALSE give 1 and 0 without asking, so four calls ask only twice.
        assertEquals(0, OcclusionMemo.is(holder(true, asked), BASE, OcclusionMemo.FALSE));
        assertEquals(2, asked.get());
    }

    @Test
    void anotherTagOrASwitchedOffMemoAlwaysAsksTheHolder() {
        OcclusionMemo.is(holder(true, new AtomicInteger()), BASE, OcclusionMemo.TRUE);
        AtomicInteger asked = new AtomicInteger();
        // For another tag the kept TRUE is ignored: the holder is asked and its false answer gives
        // 0.
        assertEquals(0, OcclusionMemo.is(holder(false, asked), new ResourceLocation("copycats", "other"), OcclusionMemo.TRUE));
        OcclusionMemo.enabled = false;
        try {
            // Switched off, the kept FALSE is ignored and the holder's true answer gives 1.
            assertEquals(1, OcclusionMemo.is(holder(true, asked), BASE, OcclusionMemo.FALSE));
        } finally {
            OcclusionMemo.enabled = true;
        }
        assertEquals(2, asked.get());
    }
}
