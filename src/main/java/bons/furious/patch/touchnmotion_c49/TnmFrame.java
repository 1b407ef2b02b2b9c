/*
 * Brackets a render frame with shared static state, and calls run in the order open, then
 * optionally armMemo, then close. open() raises the frame epoch and records the calling thread,
 * which here() compares against. close() clears that thread and the memo flag and has TnmProbe and
 * TnmMemo release their references.
 */
package bons.furious.patch.touchnmotion_c49;

/**
 * The render frame the Touch'n Motion probes run in: {@link #open()} and {@link #close()} bracket GameRenderer's
 * render call, {@link #frame} is the epoch the probe context and the block memo are kept for, and the memo reads
 * only while {@link #armMemo()} has armed it for the open frame.
 */
public final class TnmFrame {
    /** Frame epoch: one more for every opened frame. */
    public static volatile int frame;

    /** Whether the block memo serves the floor probes of this frame. */
    public static boolean memoArmed;

    /** The thread inside the open frame, null between frames. */
    private static volatile Thread inside;

    private TnmFrame() {
    }

    /** A render frame starts on the current thread. */
    public static void open() {
        frame++;
        inside = Thread.currentThread();
    }

    /** The render frame ends: the memo is disarmed and the probes' and the memo's references are dropped. */
    public static void close() {
        inside = null;
        // Disarming on close means the memo never carries over, so each frame must arm it again.
        memoArmed = false;
        TnmProbe.release();
        TnmMemo.release();
    }

    /** The block memo serves this frame's floor probes. */
    public static void armMemo() {
        memoArmed = true;
    }

    /** Whether the current thread is inside an open render frame. */
    public static boolean here() {
        return inside == Thread.currentThread();
    }
}
