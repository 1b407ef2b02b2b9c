package bons.furious.patch.endertech_start_reads;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Serves repeated EnderTech config loads during a server's start from memory,
 * {@code forgeendertech_start_config_reads_once}.
 *
 * <p>The first load of a file in a start reads it from disk and remembers its bytes by absolute
 * path; later loads of the same file in that start are answered from those bytes, and the
 * directory and file checks made during such a load are answered without the disk. A failed load
 * or a save forgets the path, so the next load reads the disk again. The remembered files belong
 * to one server and are dropped once it has started or any server has stopped.
 *
 * <p>Off through {@code -Dbons_and_furious.endertechStartReads=false}, on by default.
 */
public final class StartReads {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Whether anything is remembered at all. Off, every wrap simply calls on.
     */
    public static final boolean ACTIVE = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.endertechStartReads", "true"));

    /**
     * Also asks the disk while answering from memory, compares both and hands out the disk's answer.
     */
    static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.endertechStartReads.verify");

    /**
     * Whether the counters below are kept and summed up at shutdown; implied by {@link #VERIFY}.
     */
    static final boolean METRICS = VERIFY || Boolean.getBoolean("bons_and_furious.endertechStartReads.metrics");

    /**
     * Loads read from disk, and loads answered from memory.
     */
    public static final LongAdder FROM_DISK = new LongAdder();
    public static final LongAdder FROM_MEMORY = new LongAdder();

    /**
     * Loads outside any server start, which are answered exactly as before and never remembered.
     */
    public static final LongAdder UNTOUCHED = new LongAdder();

    /**
     * Remembered paths given up after a failed load or a save; the next load reads the file afresh.
     */
    public static final LongAdder FORGOTTEN = new LongAdder();

    /**
     * Answers and files compared with the disk under verification, and how many of them differed.
     */
    public static final LongAdder COMPARED = new LongAdder();
    public static final LongAdder DIFFERENT = new LongAdder();

    // ---- session state ------------------------------------------------------------------------

    /**
     * The remembered files of one server's start, keyed by absolute path.
     */
    private static final class Window {
        final WeakReference<MinecraftServer> server;
        final ConcurrentHashMap<String, byte[]> files = new ConcurrentHashMap<>();
        // Counts saves seen in this window, so a load that overlapped one keeps nothing.
        final AtomicLong saves = new AtomicLong();

        Window(MinecraftServer server) {
            this.server = new WeakReference<>(server);
        }
    }

    /**
     * One load of one file, identified by its absolute path.
     */
    private static final class Session {
        final String path;

        /**
         * The bytes an earlier load in this window read, or {@code null}; present, the load is
         * answered from them.
         */
        final byte[] remembered;

        /**
         * The bytes this load read from disk, remembered once the load has finished.
         */
        byte[] read;

        Session(String path, byte[] remembered) {
            this.path = path;
            this.remembered = remembered;
        }
    }

    private static final ThreadLocal<Session> CURRENT = new ThreadLocal<>();

    private static volatile Window window;
    private static volatile boolean hooked;

    static {
        if (METRICS) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
                    "Bons and Furious forgeendertech_start_config_reads_once: loads from disk "
                            + FROM_DISK.sum() + ", loads " + (VERIFY ? "that would come from memory " : "from memory ")
                            + FROM_MEMORY.sum() + ", loads outside a server start " + UNTOUCHED.sum()
                            + ", paths forgotten after a save or a failed load " + FORGOTTEN.sum()
                            + (VERIFY ? ", answers and files compared with the disk " + COMPARED.sum()
                                    + ", differences " + DIFFERENT.sum() : "")),
                    "Bons and Furious EnderTech reads summary"));
        }
    }

    private StartReads() {
    }

    /**
     * The window of the current server, created on first use, or nothing where the files are
     * answered as before: when switched off, without a server, or when the server is past the
     * point the window covers.
     */
    private static Window current() {
        if (!ACTIVE) return null;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Window w = window;
        // The stale window is cleared when there is no server or the check holds, so a later
        // server never meets another server's bytes. The field is written only when it is set.
        if (server == null || server.m_129920_()) {
            if (w != null) window = null;
            return null;
        }
        // The server is held weakly, so a collected server reads as null and never matches here. A
        // different or collected server gets a fresh, empty window rather than the old files.
        if (w == null || w.server.get() != server) {
            w = new Window(server);
            window = w;
            // Reached for every new window, but the listeners are registered only once.
            hook();
        }
        return w;
    }

    /**
     * Registers, once, the listeners that drop the window when its server has started and when any
     * server has stopped, so later loads reach the disk.
     */
    private static void hook() {
        // The volatile read is the fast path once registered. The second check under the lock
        // keeps two threads from both registering.
        if (hooked) return;
        synchronized (StartReads.class) {
            if (hooked) return;
            // Set before the attempt, so a registration that throws is not retried on later
            // windows.
            hooked = true;
            try {
                // Lowest priority with cancelled events received, so the window goes after every
                // other listener has run, even if the event was cancelled.
                MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, ServerStartedEvent.class,
                        event -> drop(event.getServer()));
                MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, ServerStoppedEvent.class,
                        event -> window = null);
            } catch (Throwable t) {
                // The window then lives until current() sees another server or none and drops it.
                LOGGER.warn("Bons and Furious: forgeendertech_start_config_reads_once could not listen for the server's start and stop ({}); its start-time copies are dropped at the next config load", t.toString());
            }
        }
    }

    private static void drop(MinecraftServer server) {
        Window w = window;
        // Compared by identity, so a start event of another server leaves this window in place.
        if (w != null && w.server.get() == server) window = null;
    }

    // ---- the seam: one read --------------------------------------------------------------------

    /**
     * Wraps {@code Configuration.load()}, the unit of a config file being read. Opens a session for
     * the file, and afterwards remembers what a first read took from disk; a failed load forgets
     * the path instead.
     */
    public static void load(File file, Operation<Void> original) {
        // A null file is never remembered and counts as a load outside a start.
        Window w = file == null ? null : current();
        if (w == null) {
            if (METRICS) UNTOUCHED.increment();
            original.call();
            return;
        }
        String path = file.getAbsolutePath();
        // The remembered bytes are fixed when the session opens. A save during this load does not
        // change what it replays.
        long saves = w.saves.get();
        Session session = new Session(path, w.files.get(path));
        // Loads can nest on one thread. The inner session replaces the outer one, and the finally
        // below restores it even on a throw, so the outer load keeps its own path and bytes.
        Session outer = CURRENT.get();
        CURRENT.set(session);
        try {
            original.call();
            // A replayed load adds nothing; a load that read the disk leaves its bytes for the next.
            if (session.remembered != null) {
                if (METRICS) FROM_MEMORY.increment();
            } else if (session.read != null) {
                // Only a load whose open read the disk stores bytes. A load that never opened the
                // file leaves nothing, so the next load reads the disk again.
                w.files.put(path, session.read);
                // A save since this load opened may predate the put; its bytes are then dropped.
                if (w.saves.get() != saves) w.files.remove(path, session.read);
                if (METRICS) FROM_DISK.increment();
            }
        } catch (Throwable t) {
            // A load that throws leaves nothing trusted behind; the next load reads the disk.
            if (w.files.remove(path) != null && METRICS) FORGOTTEN.increment();
            throw t;
        } finally {
            CURRENT.set(outer);
        }
    }

    /**
     * Whether the current load is answered from memory.
     */
    private static boolean replaying() {
        Session s = CURRENT.get();
        // A session without remembered bytes is a first read and reaches the disk.
        return s != null && s.remembered != null;
    }

    private static boolean checked(String call, File file, boolean returned, boolean disk) {
        COMPARED.increment();
        if (returned != disk) {
            DIFFERENT.increment();
            LOGGER.error("Bons and Furious: forgeendertech_start_config_reads_once would have answered {} = {} for {}, the disk says {}", call, returned, file, disk);
        }
        return disk;
    }

    // ---- the plain directory answers ------------------------------------------------------------

    /**
     * Answers during a replayed load: the file was read before, so nothing is created and the file
     * is taken to exist and be readable. Under verification the disk's answer is compared and
     * returned.
     */
    public static boolean mkdirs(File dir, Operation<Boolean> original) {
        // Outside a replay, including outside any load, the call passes through unchanged.
        if (!replaying()) return original.call(dir);
        return VERIFY ? checked("mkdirs", dir, false, original.call(dir)) : false;
    }

    public static boolean exists(File file, Operation<Boolean> original) {
        if (!replaying()) return original.call(file);
        return VERIFY ? checked("exists", file, true, original.call(file)) : true;
    }

    public static boolean canRead(File file, Operation<Boolean> original) {
        if (!replaying()) return original.call(file);
        return VERIFY ? checked("canRead", file, true, original.call(file)) : true;
    }

    // ---- the stream: the one read ----------------------------------------------------------------

    /**
     * The load's read of the file. Replaying, it is answered from the remembered bytes; otherwise
     * the file is read whole and its bytes noted for the session. Under verification the disk is
     * read while replaying as well, compared with the remembered bytes, and its bytes are handed out.
     */
    public static FileInputStream open(File file, Operation<FileInputStream> original) {
        Session s = CURRENT.get();
        // No session means the load was not wrapped, so the real stream is returned.
        if (s == null) return original.call(file);
        byte[] remembered = s.remembered;
        // Replaying without verification never touches the disk.
        if (remembered != null && !VERIFY) return new MemoryFile(remembered);

        byte[] fromDisk;
        // The real stream is read whole and closed here; the caller gets a MemoryFile, so its
        // close reaches no descriptor.
        try (FileInputStream in = original.call(file)) {
            fromDisk = in.readAllBytes();
        } catch (IOException e) {
            // sneaky itself throws the IOException unchanged; the throw only lets this compile as
            // the end of the path.
            throw sneaky(e);
        }
        if (remembered == null) {
            // Only noted here; load stores it once the load returns without throwing.
            s.read = fromDisk;
        } else {
            COMPARED.increment();
            if (!Arrays.equals(remembered, fromDisk)) {
                DIFFERENT.increment();
                LOGGER.error("Bons and Furious: forgeendertech_start_config_reads_once would have replayed {} bytes for {}, the disk holds {} other bytes", remembered.length, file, fromDisk.length);
            }
        }
        // Under verification the disk's bytes are handed out even when they differ, so the load
        // sees what the disk holds.
        return new MemoryFile(fromDisk);
    }

    // ---- the write -------------------------------------------------------------------------------

    /**
     * Forgets the remembered copy of a file that was saved, so the next load reads it from disk.
     */
    public static void saved(File file) {
        Window w = window;
        // Forgets from whatever window is set at the save, whether or not a load is running; with
        // no window there is nothing to forget.
        if (w != null && file != null) {
            w.saves.incrementAndGet();
            if (w.files.remove(file.getAbsolutePath()) != null && METRICS) FORGOTTEN.increment();
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable e) throws T {
        throw (T) e;
    }

    // ---- an InputStream that read nothing from disk ----------------------------------------------

    /**
     * The bytes handed over as a {@code FileInputStream}, for callers that expect one. It is built
     * on an unattached descriptor and closing it does nothing, so no file is reached.
     */
    private static final class MemoryFile extends FileInputStream {
        private final byte[] bytes;
        private int at;

        MemoryFile(byte[] bytes) {
            // An unattached descriptor: every read method is overridden and close is empty, so
            // nothing ever reaches it.
            super(new FileDescriptor());
            // The window's own array, not a copy. This class only reads from it, so the remembered
            // bytes stay as they were.
            this.bytes = bytes;
        }

        @Override
        public int read() {
            // The mask maps a signed byte to 0..255, so only the end gives -1; a byte of -1 reads
            // as 255.
            return at < bytes.length ? (bytes[at++] & 0xFF) : -1;
        }

        @Override
        public int read(byte[] buf) {
            return read(buf, 0, buf.length);
        }

        @Override
        public int read(byte[] buf, int off, int len) {
            // A zero-length read returns 0 even at the end, as InputStream requires.
            if (len == 0) return 0;
            if (at >= bytes.length) return -1;
            // With 10 bytes, at = 8 and len = 5, two bytes are copied.
            int n = Math.min(len, bytes.length - at);
            System.arraycopy(bytes, at, buf, off, n);
            at += n;
            return n;
        }

        @Override
        public byte[] readAllBytes() {
            byte[] out = Arrays.copyOfRange(bytes, at, bytes.length);
            at = bytes.length;
            return out;
        }

        @Override
        public byte[] readNBytes(int len) {
            // Past the end this returns an empty array rather than failing.
            if (len < 0) throw new IllegalArgumentException("len < 0");
            int n = Math.min(len, bytes.length - at);
            byte[] out = Arrays.copyOfRange(bytes, at, at + n);
            at += n;
            return out;
        }

        @Override
        public long transferTo(OutputStream out) throws IOException {
            // At the end n is 0 and nothing is written.
            int n = bytes.length - at;
            out.write(bytes, at, n);
            at = bytes.length;
            return n;
        }

        @Override
        public long skip(long n) {
            // Clamped to what is left and never negative; with 3 bytes left, skip(100) skips 3 and
            // skip(-5) skips 0. The cast cannot overflow since k is at most the remaining int.
            long k = Math.max(0, Math.min(n, bytes.length - at));
            at += (int) k;
            return k;
        }

        @Override
        public int available() {
            return bytes.length - at;
        }

        @Override
        public void close() {
        }
    }
}
