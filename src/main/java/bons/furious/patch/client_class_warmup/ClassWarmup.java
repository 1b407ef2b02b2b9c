package bons.furious.patch.client_class_warmup;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;

/**
 * Background class loading and linking.
 *
 * <p>The game keeps a text list of the classes it defines in the first minutes
 * after joining a world. On the next launch a background thread loads the
 * listed classes and links those that pass {@link #linkSafe}, by reflecting
 * their constructors. No class is initialised early.</p>
 *
 * <p>The list carries a fingerprint of the installed mods; a list with another
 * fingerprint is discarded and started over.</p>
 */
public final class ClassWarmup {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Master switch; off disables the whole feature. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.clientClassWarmup", "true"));

    /**
     * Diagnostic verify mode. {@code -Dbons_and_furious.clientClassWarmup.verify=true}
     * makes each record window report its class total, how many were defined
     * by the warm-up thread, how many of the remaining game defines were already
     * in the list, and how many were new.
     */
    public static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.clientClassWarmup.verify");
    public static final AtomicLong VERIFY_WARMED_DEFINES = new AtomicLong();
    public static final AtomicLong VERIFY_GAME_DEFINES_LISTED = new AtomicLong();
    public static final AtomicLong VERIFY_GAME_DEFINES_NEW = new AtomicLong();

    /** Name of the single background thread, for filtering in logs and profiles. */
    public static final String THREAD_NAME = "Bons and Furious class warm-up";

    /** At most this many classes are listed; later classes stay on the normal path. */
    public static final int MAX_ENTRIES = 40000;

    /** How long class definitions are recorded after a join. */
    public static final long WINDOW_NANOS = TimeUnit.MINUTES.toNanos(3);

    /** The warm thread stops this long after the first world join. */
    public static final long WARM_AFTER_JOIN_NANOS = TimeUnit.SECONDS.toNanos(10);

    static final String HEADER =
            "# Bons and Furious client_class_warmup: classes the game defined in the first minutes after joining a world,\n"
                    + "# loaded and linked in the background on the next launch (none is initialised early). Written by the game;\n"
                    + "# delete this file to start over. A line starting with ! failed to load and is skipped.\n";

    private static final AtomicBoolean WARM_STARTED = new AtomicBoolean();
    private static final AtomicBoolean INFO_DONE = new AtomicBoolean();
    private static final AtomicBoolean WARNED_JFR = new AtomicBoolean();

    /** Guards the recorder, the open record window and the latest generation count. */
    private static final Object STATE = new Object();
    /** Guards the in-memory class list and its write-back to the list file. */
    private static final Object LIST = new Object();

    /** Nanoseconds of the first world join in this process (0 before the first join). */
    private static volatile long firstJoinNanos;
    /** Set when the player leaves, so the warm thread stops. */
    private static volatile boolean stopWarm;

    private static WarmList list;
    private static String fingerprint;

    /** Classes that failed to load in this launch's warm-up. */
    private static final Set<String> FAILED_NOW = ConcurrentHashMap.newKeySet();

    private static Object recorder;
    private static boolean recorderStarting;

    /** Incremented per join; each record window captures its own id. */
    private static long windowSeq;
    /** Countdown latch of the open window; onLeave and the next join release it early. */
    private static CountDownLatch windowEnd;

    private ClassWarmup() {
    }

    /** Title screen, before the first world: start the warm thread and the recorder now. */
    public static void onTitleScreen() {
        if (!enabled) {
            return;
        }
        // WARM_STARTED lets only one warm thread run per process, whether it is started from the
        // title screen or the first join.
        if (WARM_STARTED.compareAndSet(false, true)) {
            startWarmThread();
        }
        startRecorder();
    }

    /**
     * World join. Always starts a fresh record window that collects the classes
     * defined from now until the window ends.
     */
    public static void onJoin() {
        if (!enabled) {
            return;
        }
        if (firstJoinNanos == 0) {
            firstJoinNanos = System.nanoTime();
        }
        if (WARM_STARTED.compareAndSet(false, true)) {
            startWarmThread();
        }
        startRecorder();

        // The window start is taken before the recorder thread is created, so defines during
        // thread start-up fall inside the window.
        long fromEpochNanos = epochNanosNow();
        CountDownLatch latch = new CountDownLatch(1);
        long id;
        synchronized (STATE) {
            if (windowEnd != null) {
                // A new join ends the earlier window early.
                windowEnd.countDown();
            }
            windowEnd = latch;
            // The id is captured so that finishWindow can tell whether a newer join has since
            // replaced this window.
            id = ++windowSeq;
        }
        Thread t = new Thread(() -> finishWindow(id, fromEpochNanos, latch), "Bons and Furious class recorder");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /** The player left the world: stop warming and let the open window finish now. */
    public static void onLeave() {
        if (!enabled) {
            return;
        }
        if (firstJoinNanos != 0) {
            // Warming is stopped only once a world has been joined.
            stopWarm = true;
        }
        synchronized (STATE) {
            if (windowEnd != null) {
                windowEnd.countDown();
            }
        }
    }

    private static void startWarmThread() {
        Thread t = new Thread(ClassWarmup::warmFromFile, THREAD_NAME);
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.setContextClassLoader(ClassWarmup.class.getClassLoader());
        t.start();
    }

    /**
     * Starts the class define recorder once, on a background thread. If it cannot
     * start, a warning is logged once and recording stays off.
     */
    private static void startRecorder() {
        synchronized (STATE) {
            // A recorder that failed once (WARNED_JFR set) is never retried in this process.
            if (recorder != null || recorderStarting || WARNED_JFR.get()) {
                return;
            }
            recorderStarting = true;
        }
        Thread t = new Thread(() -> {
            ClassDefineRecorder fresh = null;
            try {
                fresh = ClassDefineRecorder.start(
                        ClassWarmup.class.getClassLoader().getClass().getName(), THREAD_NAME);
            } catch (Throwable e) {
                if (WARNED_JFR.compareAndSet(false, true)) {
                    LOGGER.warn("Bons and Furious: client_class_warmup cannot record class loading in this Java runtime ({}); the class list is not updated", e.toString());
                }
            } finally {
                // On failure fresh is still null, so recorder stays null and the starting flag is
                // cleared either way.
                synchronized (STATE) {
                    recorder = fresh;
                    recorderStarting = false;
                }
            }
        }, "Bons and Furious class recorder start");
        t.setDaemon(true);
        t.start();
    }

    private static void finishWindow(long id, long fromEpochNanos, CountDownLatch latch) {
        try {
            // Returns early when the latch is counted down by a leave or a new join; otherwise it
            // returns after WINDOW_NANOS, 3 minutes.
            latch.await(WINDOW_NANOS, TimeUnit.NANOSECONDS);
            long toEpochNanos = epochNanosNow();
            ClassDefineRecorder rec;
            synchronized (STATE) {
                rec = (ClassDefineRecorder) recorder;
            }
            // The recorder failed or has not started yet. This window records nothing and the list
            // stays as it is.
            if (rec == null) {
                return;
            }
            List<ClassDefineRecorder.Defined> defined = rec.take(fromEpochNanos, toEpochNanos, 5000L);

            WarmList base;
            WarmList updated;
            long warmed = 0;
            long listedGameDefines = 0;
            long newGameDefines = 0;
            // LIST is held across merge and write, so two windows finishing together cannot drop
            // each other's additions.
            synchronized (LIST) {
                base = baseList();
                Set<String> known = new HashSet<>(base.names);
                List<String> added = new ArrayList<>();
                for (ClassDefineRecorder.Defined d : defined) {
                    if (d.byWarmupThread()) {
                        warmed++;
                    } else if (known.contains(d.name())) {
                        listedGameDefines++;
                    } else {
                        newGameDefines++;
                    }
                    // Classes the warm-up thread defined are already listed and are never
                    // re-added. known.add drops duplicates within one window, so each new name is
                    // appended once, in define order.
                    if (!d.byWarmupThread() && warmable(d.name()) && known.add(d.name())) {
                        added.add(d.name());
                    }
                }
                // Failures already in the file are kept, and this launch's failures are added to
                // them.
                Set<String> failed = new LinkedHashSet<>(base.failed);
                failed.addAll(FAILED_NOW);
                updated = base.with(added, failed);
                list = updated;
                write(listFile(), updated);
            }
            // The counters accumulate even with VERIFY off; only the log line depends on it.
            VERIFY_WARMED_DEFINES.addAndGet(warmed);
            VERIFY_GAME_DEFINES_LISTED.addAndGet(listedGameDefines);
            VERIFY_GAME_DEFINES_NEW.addAndGet(newGameDefines);
            if (VERIFY) {
                LOGGER.info("Bons and Furious: client_class_warmup window {}: {} classes defined ({} by the warm-up thread, {} listed ones by the game itself, {} new)",
                        id, defined.size(), warmed, listedGameDefines, newGameDefines);
            }
            // The difference can be smaller than the number of new classes once MAX_ENTRIES caps
            // the list.
            String message = "Bons and Furious: client_class_warmup recorded " + (updated.names.size() - base.names.size())
                    + " more classes defined after joining (list now " + updated.names.size()
                    + "); the next launch loads them in the background";
            // Only the first summary of the process is logged at info level; later ones go to
            // debug.
            if (INFO_DONE.compareAndSet(false, true)) {
                LOGGER.info(message);
            } else {
                LOGGER.debug(message);
            }
            synchronized (STATE) {
                // Only the newest window closes the recorder. An older window whose id is stale
                // leaves it running, because a later join's window still needs its defines.
                if (id == windowSeq && recorder == rec) {
                    rec.close();
                    recorder = null;
                    windowEnd = null;
                }
            }
        } catch (Throwable e) {
            LOGGER.warn("Bons and Furious: client_class_warmup could not update its class list ({})", e.toString());
        }
    }

    /** Loads the list file once and keeps it in memory; callers must hold {@link #LIST}. */
    private static WarmList baseList() {
        if (list == null) {
            String fp = fingerprint();
            WarmList loaded = null;
            try {
                Path file = listFile();
                if (Files.isRegularFile(file)) {
                    loaded = parse(Files.readString(file, StandardCharsets.UTF_8));
                }
            } catch (Throwable e) {
                LOGGER.debug("Bons and Furious: client_class_warmup could not read its class list ({})", e.toString());
            }
            // A missing, unreadable or unparsable file, or one with another fingerprint, becomes
            // an empty list with the current fingerprint. The next window's write replaces that
            // file.
            list = loaded != null && fp.equals(loaded.fingerprint) ? loaded : new WarmList(fp, List.of(), Set.of());
        }
        return list;
    }

    private static void warmFromFile() {
        long started = System.nanoTime();
        WarmList loaded;
        synchronized (LIST) {
            loaded = baseList();
        }
        // An empty list, for example on a first launch, leaves nothing to warm.
        if (loaded.names.isEmpty()) {
            return;
        }
        // Internal names of every listed class. Constructor parameter types that are themselves
        // listed count as allowed in linkSafe.
        Set<String> listedInternalNames = new HashSet<>(loaded.names.size() * 2);
        for (String name : loaded.names) {
            listedInternalNames.add(name.replace('.', '/'));
        }
        // Before the first join firstJoinNanos is 0, so there is no time limit yet. After it,
        // warming stops 10 s later, on leave, or when the feature is switched off.
        Result result = warm(loaded.names, loaded.failed, ClassWarmup.class.getClassLoader(), listedInternalNames,
                () -> stopWarm
                        || !enabled
                        || firstJoinNanos != 0 && System.nanoTime() - firstJoinNanos > WARM_AFTER_JOIN_NANOS);
        FAILED_NOW.addAll(result.failedNames);
        String message = String.format(
                "Bons and Furious: client_class_warmup loaded and linked %d of %d listed classes in the background"
                        + " (%d loaded only, %d failed, %d skipped, %d not reached) in %d ms",
                result.linked, loaded.names.size(), result.loadedOnly, result.failedNames.size(),
                result.skipped, result.notReached, (System.nanoTime() - started) / 1_000_000);
        if (INFO_DONE.compareAndSet(false, true)) {
            LOGGER.info(message);
        } else {
            LOGGER.debug(message);
        }
    }

    public static final class Result {
        public int linked;
        public int loadedOnly;
        public int skipped;
        public int notReached;
        public final List<String> failedNames = new ArrayList<>();
    }

    /**
     * Loads the listed classes with {@code loader}, stopping when {@code stop}
     * turns true. Names in {@code failedNames} and names that are not
     * {@link #warmable} are skipped. A class is linked only when {@link #linkSafe}
     * allows it; otherwise it is only loaded. Static initialisers never run.
     */
    public static Result warm(List<String> names, Set<String> failedNames, ClassLoader loader,
            Set<String> loaderClassInternalNames, BooleanSupplier stop) {
        Result result = new Result();
        for (int i = 0; i < names.size(); i++) {
            if (stop.getAsBoolean()) {
                // Counts the current name and all names after it as not reached.
                result.notReached = names.size() - i;
                break;
            }
            String name = names.get(i);
            if (failedNames.contains(name) || !warmable(name)) {
                result.skipped++;
                continue;
            }
            try {
                // With initialize false the class is loaded but its static initialiser does not
                // run.
                Class<?> clazz = Class.forName(name, false, loader);
                String internalName = name.replace('.', '/');
                if (linkSafe(classBytes(loader, name), internalName, loaderClassInternalNames)) {
                    // Reflecting the constructors links the class and resolves their parameter
                    // types. That is why linkSafe must accept every such type first; a class that
                    // fails the check is only loaded.
                    clazz.getDeclaredConstructors();
                    result.linked++;
                } else {
                    result.loadedOnly++;
                }
            } catch (VirtualMachineError e) {
                throw e;
            } catch (Throwable e) {
                // Failed names reach FAILED_NOW and are written with a leading ! by the next
                // window, so later launches skip them.
                result.failedNames.add(name);
                LOGGER.debug("Bons and Furious: client_class_warmup skipped {} ({})", name, e.toString());
            }
        }
        return result;
    }

    // ----- list and class file -----

    /**
     * A list line is a fully qualified class name of at most 400 characters (only
     * letters, digits, '.', '$' and '_', no empty segments). Lambda classes
     * ({@code $$Lambda}), JDK classes and mixin classes are left out.
     */
    public static boolean warmable(String name) {
        // Empty, null or over-400-character names are rejected before the character scan.
        if (name == null || name.isEmpty() || name.length() > 400) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != '$' && c != '_') {
                return false;
            }
        }
        // Names with empty segments are rejected, along with lambda classes, JDK packages and
        // mixin packages.
        return !name.contains("$$Lambda")
                && !name.startsWith(".")
                && !name.endsWith(".")
                && !name.contains("..")
                && !name.startsWith("java.")
                && !name.startsWith("javax.")
                && !name.startsWith("jdk.")
                && !name.startsWith("sun.")
                && !name.startsWith("com.sun.")
                && !name.startsWith("org.spongepowered.")
                && !name.startsWith("com.llamalad7.mixinextras.")
                && !name.startsWith("bons.furious.mixin.")
                && !name.contains(".mixin.")
                && !name.contains(".mixins.");
    }

    /**
     * Whether the class may be linked: every object parameter type of its
     * constructors (array element type included) must be the class itself, be in
     * {@code loaderClassInternalNames}, or come from the JDK, Minecraft, Mojang or
     * Forge packages. Missing or unreadable bytes return false (load only).
     */
    public static boolean linkSafe(byte[] classBytes, String internalName, Set<String> loaderClassInternalNames) {
        // Missing bytes mean the class is only loaded, never linked.
        if (classBytes == null) {
            return false;
        }
        ClassNode cn = new ClassNode();
        try {
            new ClassReader(classBytes).accept(cn,
                    ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (RuntimeException e) {
            return false;
        }
        for (MethodNode m : cn.methods) {
            if (!m.name.equals("<init>")) {
                continue;
            }
            for (Type param : Type.getArgumentTypes(m.desc)) {
                // For arrays the element type is checked; primitive types and primitive arrays
                // need no check.
                Type t = param.getSort() == Type.ARRAY ? param.getElementType() : param;
                if (t.getSort() != Type.OBJECT) {
                    continue;
                }
                String pinternal = t.getInternalName();
                // A constructor taking its own class resolves to the class being linked.
                if (pinternal.equals(internalName)) {
                    continue;
                }
                if (pinternal.startsWith("java/")
                        || pinternal.startsWith("javax/")
                        || pinternal.startsWith("jdk/")
                        || pinternal.startsWith("net/minecraft/")
                        || pinternal.startsWith("com/mojang/")
                        || pinternal.startsWith("net/minecraftforge/")) {
                    continue;
                }
                // A single parameter type outside the allowed sets rejects the whole class.
                if (!loaderClassInternalNames.contains(pinternal)) {
                    return false;
                }
            }
        }
        return true;
    }

    static byte[] classBytes(ClassLoader loader, String name) {
        // The class file is looked up as a resource, for example a.b.C becomes a/b/C.class.
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (Throwable e) {
            return null;
        }
    }

    public static final class WarmList {
        public final String fingerprint;
        public final List<String> names;
        public final Set<String> failed;

        public WarmList(String fingerprint, List<String> names, Set<String> failed) {
            this.fingerprint = fingerprint;
            // The copies make WarmList immutable after construction.
            this.names = List.copyOf(names);
            this.failed = Set.copyOf(failed);
        }

        /** A copy with {@code added} appended (capped) and {@code failed} restricted to the names kept. */
        public WarmList with(List<String> added, Set<String> failed) {
            List<String> merged = new ArrayList<>(names);
            for (String name : added) {
                // The cap applies only to appended names. A parsed list already over MAX_ENTRIES
                // is kept whole and gets nothing added.
                if (merged.size() >= MAX_ENTRIES) {
                    break;
                }
                merged.add(name);
            }
            Set<String> mergedFailed = new LinkedHashSet<>(failed);
            // Failure marks for names not in the list are dropped. The copy to a HashSet keeps the
            // lookups constant time.
            mergedFailed.retainAll(new HashSet<>(merged));
            return new WarmList(fingerprint, merged, mergedFailed);
        }
    }

    public static WarmList parse(String text) {
        String fingerprint = null;
        List<String> names = new ArrayList<>();
        Set<String> failed = new LinkedHashSet<>();
        Set<String> seen = new HashSet<>();
        for (String raw : text.split("\n")) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("fingerprint=")) {
                // Only the first fingerprint line counts; later ones are ignored.
                if (fingerprint == null) {
                    fingerprint = line.substring("fingerprint=".length()).strip();
                }
                continue;
            }
            boolean bang = line.startsWith("!");
            String name = bang ? line.substring(1) : line;
            // Lines that are not warmable and repeated names are dropped. A ! line keeps its name
            // in the list but marks it failed.
            if (warmable(name) && seen.add(name)) {
                names.add(name);
                if (bang) {
                    failed.add(name);
                }
            }
        }
        // A file without a non-empty fingerprint yields null, which makes baseList start over.
        return fingerprint == null || fingerprint.isEmpty() ? null : new WarmList(fingerprint, names, failed);
    }

    public static String format(WarmList list) {
        // The capacity guesses about 48 characters per name to limit builder growth.
        StringBuilder builder = new StringBuilder(HEADER.length() + list.names.size() * 48);
        builder.append(HEADER).append("fingerprint=").append(list.fingerprint).append('\n');
        for (String name : list.names) {
            if (list.failed.contains(name)) {
                builder.append('!');
            }
            builder.append(name).append('\n');
        }
        return builder.toString();
    }

    public static void write(Path file, WarmList list) throws IOException {
        Files.createDirectories(file.getParent());
        // The file is written to a sibling .tmp file and moved into place, so a reader never sees
        // a half-written list.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.write(tmp, format(list).getBytes(StandardCharsets.UTF_8));
        try {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicUnsupported) {
            // Fallback for file systems that cannot move atomically; the replace still happens.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static String fingerprint(Collection<String> modIdentities) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The TreeSet sorts and dedups, so mod order does not change the fingerprint. The
            // newline after each entry keeps "ab","c" apart from "a","bc".
            for (String identity : new TreeSet<>(modIdentities)) {
                digest.update(identity.getBytes(StandardCharsets.UTF_8));
                digest.update((byte) '\n');
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte, giving 64 characters for SHA-256.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fingerprint() {
        if (fingerprint == null) {
            List<String> identities = new ArrayList<>();
            for (IModInfo mod : ModList.get().getMods()) {
                String file;
                try {
                    file = mod.getOwningFile().getFile().getFileName();
                } catch (Throwable e) {
                    // "?" is used when the owning file cannot be read, so the mod still counts in
                    // the fingerprint.
                    file = "?";
                }
                // The identity is mod id, version and file name, so updating or swapping a mod jar
                // changes the fingerprint.
                identities.add(mod.getModId() + " " + mod.getVersion() + " " + file);
            }
            fingerprint = fingerprint(identities);
        }
        return fingerprint;
    }

    private static Path listFile() {
        return FMLPaths.CONFIGDIR.get().resolve("bons_and_furious").resolve("warm-classes.txt");
    }

    /** Current wall clock as nanoseconds since the epoch. */
    public static long epochNanosNow() {
        Instant now = Instant.now();
        // Example: 12 s plus 500000000 ns gives 12_500_000_000.
        return now.getEpochSecond() * 1_000_000_000L + now.getNano();
    }
}
