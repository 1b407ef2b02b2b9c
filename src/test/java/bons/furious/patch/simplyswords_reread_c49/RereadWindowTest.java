/*
 * Tests RereadWindow.fetch, which runs a wrapped read for a key and folder unless the same pair
 * was read within the window, and adds one to RereadWindow.skipped for each read it drops. Each
 * real read is logged as key@folder, so the order and number of reads can be compared as a list.
 */
package bons.furious.patch.simplyswords_reread_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RereadWindowTest {
    final List<String> reads = new ArrayList<>();
    /**
     * The operation returns Void, so null is the only result; the log entry is the whole effect.
     */
    final Operation<Void> read = args -> {
        reads.add(args[0] + "@" + args[1]);
        return null;
    };

    @AfterEach
    void forget() {
        // Clears the remembered reads after each test, so no test sees a pair left by another.
        RereadWindow.reset();
    }

    @Test
    void aFileReadWithinTheWindowIsNotReadAgain() {
        RereadWindow.fetch("k", "dir", read);
        RereadWindow.fetch("k", "dir", read);
        assertEquals(List.of("k@dir"), reads);
        assertEquals(1, RereadWindow.skipped);
    }

    @Test
    void anotherFolderAResetOrTheSwitchedOffPatchReadAgain() {
        RereadWindow.fetch("k", "dir", read);
        RereadWindow.fetch("k", "other", read);
        // A null folder is never held back: both k@null reads run, and so does the one after the
        // reset.
        RereadWindow.fetch("k", null, read);
        RereadWindow.fetch("k", null, read);
        RereadWindow.reset();
        RereadWindow.fetch("k", null, read);
        RereadWindow.fetch("j", "dir", read);
        // With enabled false, the repeat of j@dir that would be dropped is read again; the finally
        // sets it back for later tests.
        RereadWindow.enabled = false;
        try {
            RereadWindow.fetch("j", "dir", read);
        } finally {
            RereadWindow.enabled = true;
        }
        // Seven calls and seven reads: each fetch has a new folder, a null folder, follows a reset
        // or runs switched off, so none counts as skipped.
        assertEquals(List.of("k@dir", "k@other", "k@null", "k@null", "k@null", "j@dir", "j@dir"), reads);
        assertEquals(0, RereadWindow.skipped);
    }

    @Test
    void aReadThatFailsLeavesNoMark() {
        Operation<Void> failing = args -> {
            throw new IllegalStateException("unreadable");
        };
        try {
            // The exception leaves fetch, and the pair must stay unmarked, so the next k@dir fetch
            // reads for real.
            RereadWindow.fetch("k", "dir", failing);
        } catch (IllegalStateException expected) {
        }
        RereadWindow.fetch("k", "dir", read);
        assertEquals(List.of("k@dir"), reads);
    }
}
