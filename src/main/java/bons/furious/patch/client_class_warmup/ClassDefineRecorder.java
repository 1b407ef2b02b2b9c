/*
 * Streams jdk.ClassDefine events on an asynchronous Flight Recorder stream, keeps those whose
 * defining loader's class name matches, and stamps each one with its start time in epoch
 * nanoseconds. Every stream flush records the current wall clock and wakes any waiter. take blocks
 * until a flush lies past the window's end or the timeout runs out, then returns the window's
 * defines and drops older ones. start must come first; close ends the stream.
 */
package bons.furious.patch.client_class_warmup;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import jdk.jfr.consumer.RecordedClass;
import jdk.jfr.consumer.RecordedClassLoader;
import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordedThread;
import jdk.jfr.consumer.RecordingStream;

/**
 * Records the classes the game's class loader defines, from the Flight Recorder's {@code jdk.ClassDefine} events
 * streamed in this process, and tags those defined on the warm-up thread. {@link ClassWarmup} takes the defines of
 * each record window after it ends.
 */
final class ClassDefineRecorder {
    /** A class defined by the game's loader, and whether the warm-up thread defined it. */
    record Defined(String name, boolean byWarmupThread) {
    }

    /**
     * Pairs a define with its time, so take can filter by window.
     */
    private record At(long epochNanos, Defined defined) {
    }

    private final RecordingStream stream;
    private final String loaderClassName;
    private final String warmThreadName;
    /** Guarded by itself: the defines not yet taken, in define order. */
    private final List<At> defines = new ArrayList<>();
    /** Wall clock of the latest flush handed to this recorder; every define before it has been seen. */
    private long flushedEpochNanos;

    private ClassDefineRecorder(RecordingStream stream, String loaderClassName, String warmThreadName) {
        this.stream = stream;
        this.loaderClassName = loaderClassName;
        this.warmThreadName = warmThreadName;
    }

    /**
     * Starts recording the classes that loaders of class {@code loaderClassName} define. Throws when this Java
     * runtime cannot stream Flight Recorder events.
     */
    static ClassDefineRecorder start(String loaderClassName, String warmThreadName) {
        RecordingStream stream = new RecordingStream();
        try {
            ClassDefineRecorder recorder = new ClassDefineRecorder(stream, loaderClassName, warmThreadName);
            // Stack traces are off, since only the loader, class, thread and time are read.
            stream.enable("jdk.ClassDefine").withoutStackTrace();
            // Both callbacks run on the stream's thread, not the caller's, which is why defines
            // and flushedEpochNanos are touched only under the list's lock.
            stream.onEvent("jdk.ClassDefine", recorder::defined);
            stream.onFlush(recorder::flushed);
            stream.startAsync();
            return recorder;
        } catch (RuntimeException | Error e) {
            stream.close();
            throw e;
        }
    }

    private void defined(RecordedEvent event) {
        RecordedClassLoader loader = event.getValue("definingClassLoader");
        RecordedClass type = loader == null ? null : loader.getType();
        RecordedClass defined = event.getValue("definedClass");
        // Matching is by the loader's class name, so any loader of that class counts; events
        // lacking a loader type or a defined class are skipped.
        if (type == null || defined == null || !loaderClassName.equals(type.getName())) {
            return;
        }
        RecordedThread thread = event.getThread();
        // A define with no thread, or from a thread of another name, is tagged as not made by the
        // warm-up thread.
        boolean warm = thread != null && warmThreadName.equals(thread.getJavaName());
        Instant at = event.getStartTime();
        synchronized (defines) {
            // Example: a start time of 5 s plus 250 ns gives 5_000_000_250.
            defines.add(new At(at.getEpochSecond() * 1_000_000_000L + at.getNano(), new Defined(defined.getName(), warm)));
        }
    }

    private void flushed() {
        synchronized (defines) {
            // The flush time comes from ClassWarmup's clock at the moment of the flush, not from
            // event times; take compares it with the window's end.
            flushedEpochNanos = ClassWarmup.epochNanosNow();
            defines.notifyAll();
        }
    }

    /**
     * The classes defined from {@code fromEpochNanos} to {@code toEpochNanos}, in define order, once the recording
     * has been flushed past the window's end, or after {@code timeoutMillis} with what has arrived by then. Defines
     * before the window are dropped: every earlier window has taken its own.
     */
    List<Defined> take(long fromEpochNanos, long toEpochNanos, long timeoutMillis) throws InterruptedException {
        // The timeout runs on System.nanoTime, which does not jump with the wall clock, while the
        // window itself is in wall-clock epoch nanoseconds.
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        synchronized (defines) {
            long left;
            // The loop absorbs early wakeups and ends only once a flush lies strictly after
            // toEpochNanos or the deadline passes. Example: with 3.5 ms left it waits 3 ms; with
            // 0.4 ms left it still waits 1 ms, since 0 would mean waiting with no limit.
            while (flushedEpochNanos <= toEpochNanos && (left = deadline - System.nanoTime()) > 0) {
                defines.wait(Math.max(1L, left / 1_000_000L));
            }
            List<Defined> taken = new ArrayList<>();
            for (At at : defines) {
                // Both window bounds are inclusive.
                if (at.epochNanos() >= fromEpochNanos && at.epochNanos() <= toEpochNanos) {
                    taken.add(at.defined());
                }
            }
            // Only defines before the window are removed; those after toEpochNanos stay for the
            // next take.
            defines.removeIf(at -> at.epochNanos() < fromEpochNanos);
            return taken;
        }
    }

    /** Stops the recording. */
    void close() {
        // Defines not yet taken remain in the list.
        stream.close();
    }
}
