/*
 * Defers Punchy's ResourcePackGeoRegistry.load until the registry is first read, but only when a
 * scan of Punchy's jar finds no class that calls getGeoModel or getBonesForTarget. defer parks the
 * resource manager in pending under the class lock, and beforeRead takes it and runs the load once
 * under the same lock. onLoad clears a pending manager unless a deferred load is running. Shadow
 * mode never defers; it only counts the calls that would have deferred and every registry read.
 */
package bons.furious.patch.punchy;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.server.packs.resources.ResourceManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import punchy.client.model.ResourcePackGeoRegistry;

public final class LazyGeoScans {

    /**
     * Any value other than "false" (case ignored), including an absent property, leaves deferral
     * on; volatile so it can be switched while running.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.punchyLazyResourceScans", "true"));

    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.punchyLazyResourceScans.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Plain counters, written only while the class lock is held.
     */
    public static long deferred;
    public static long ranLate;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static final String OWNER = "punchy/client/model/ResourcePackGeoRegistry";

    /**
     * Holds at most one manager: a later defer replaces one that has not run yet.
     */
    private static volatile ResourceManager pending;
    /**
     * Synchronized is reentrant, so this flag is what stops a defer on the loading thread from
     * parking another manager during the deferred load.
     */
    private static boolean running;
    /** -1 unchecked, 0 none (safe to defer), else the caller count (refuse). */
    private static volatile int readerCallers = -1;
    private static volatile boolean announced;
    private static volatile boolean warned;

    private LazyGeoScans() {}

    /** Drops a deferral that never ran. */
    public static void onLoad() {
        // The unlocked check skips the lock in the usual case where nothing is pending.
        if (pending != null) {
            synchronized (LazyGeoScans.class) {
                if (!running) pending = null;
            }
        }
    }

    /** True when Punchy's scans were deferred instead of run. */
    public static boolean defer(ResourceManager rm) {
        // Returning false tells the caller to scan right away.
        if (!enabled || rm == null) return false;
        synchronized (LazyGeoScans.class) {
            if (running) return false;
            // The jar check runs only once and is then cached, so later calls cost a field read.
            if (!noReadersInPunchy()) return false;  // Punchy reads it: scan as always
            if (SHADOW) {
                SHADOW_CHECKS.incrementAndGet();
                return false;
            }
            pending = rm;
            deferred++;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: punchy_lazy_resource_scans: Punchy's geo and model scans wait for their first reader (no Punchy class reads them)");
        }
        return true;
    }

    /** Runs a deferred scan before the registry is read. */
    public static void beforeRead() {
        if (SHADOW) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            if (n <= 20) LOGGER.warn("Bons and Furious: punchy_lazy_resource_scans SHADOW MISMATCH {}: Punchy's geo registry was read", n);
            return;
        }
        if (pending == null) return;           // the common, already-loaded case
        synchronized (LazyGeoScans.class) {
            ResourceManager rm = pending;
            if (rm == null || running) return;
            // Cleared before loading, so a failed load is not retried on the next read.
            pending = null;
            running = true;
            try {
                ResourcePackGeoRegistry.load(rm);
                ranLate++;
            } catch (Throwable t) {
                if (!warned) {
                    warned = true;
                    LOGGER.warn("Bons and Furious: punchy_lazy_resource_scans: the waiting scans failed ({}); Punchy's geo maps stay as they are", t.toString());
                }
            } finally {
                // Reset in finally so later defer calls are not refused after a failure.
                running = false;
            }
        }
    }

    /** True when no class in this Punchy build calls the two readers. */
    static boolean noReadersInPunchy() {
        // -1 means unchecked; the first call scans the jar and stores the count.
        int c = readerCallers;
        if (c < 0) {
            c = countReaderCallers();
            readerCallers = c;
            // Integer.MAX_VALUE means the jar could not be read and is worded as "cannot check
            // whether"; other non-zero counts are printed as a class count.
            if (c != 0)
                LOGGER.warn("Bons and Furious: punchy_lazy_resource_scans steps aside: {} Punchy's geo registry readers are called by this Punchy build",
                        c == Integer.MAX_VALUE ? "cannot check whether" : c + " class(es) say");
        }
        return c == 0;
    }

    /** Class entries whose constant pool names a reader; MAX on any doubt. */
    private static int countReaderCallers() {
        Path jar = punchyJar();
        // An unfound jar counts as readers present, so the scans are never deferred.
        if (jar == null) return Integer.MAX_VALUE;
        int callers = 0;
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // The registry's own class and META-INF entries are skipped; each remaining class
                // adds at most one.
                if (!name.endsWith(".class")
                        || name.equals("punchy/client/model/ResourcePackGeoRegistry.class")
                        || name.startsWith("META-INF/")) continue;
                try (InputStream in = zip.getInputStream(entry)) {
                    if (callsReaders(in.readAllBytes())) callers++;
                }
            }
        } catch (Exception e) {
            // Any read or zip failure refuses deferral.
            return Integer.MAX_VALUE;
        }
        return callers;
    }

    private static Path punchyJar() {
        try {
            // Three lookups in order: Forge's mod file for "punchy" via reflection, the registry
            // class's code source, then classpath jars holding the registry class. Any failure
            // falls through to the next lookup.
            Class<?> modList = Class.forName("net.minecraftforge.fml.ModList");
            Object list = modList.getMethod("get").invoke(null);
            if (list != null) {
                Object mod = list.getClass().getMethod("getModFileById", String.class).invoke(list, "punchy");
                if (mod != null) {
                    Object info = mod.getClass().getMethod("getFile").invoke(mod);
                    return (Path) info.getClass().getMethod("getFilePath").invoke(info);
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            Path src = Path.of(ResourcePackGeoRegistry.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // A code source that is not a .jar, such as a directory, is passed over.
            if (src.toString().endsWith(".jar")) return src;
        } catch (Throwable ignored) {
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.endsWith(".jar")) continue;
            try (ZipFile zip = new ZipFile(entry)) {
                if (zip.getEntry("punchy/client/model/ResourcePackGeoRegistry.class") != null) return Path.of(entry);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * True when the class refers to a reader: any method or interface method ref
     * to the registry whose name is one of the readers, or an unknown constant tag.
     * Field refs are not matched.
     */
    static boolean callsReaders(byte[] b) {
        // Too short for the header, or not starting with the class file magic 0xCA 0xFE, means not
        // a class and so no reader.
        if (b.length < 10 || (b[0] & 0xFF) != 0xCA || (b[1] & 0xFF) != 0xFE) return false;
        // The constant pool count sits at offset 8; entries are numbered from 1, and these
        // parallel arrays are indexed by entry number.
        int count = u2(b, 8);
        String[] utf = new String[count];
        int[] classNameIndex = new int[count];
        int[] refClassIndex = new int[count];
        boolean[] isRef = new boolean[count];
        int[] nameIndex = new int[count];
        int[] refNameAndTypeIndex = new int[count];
        int p = 10;
        for (int i = 1; i < count; i++) {
            int tag = b[p] & 0xFF;
            switch (tag) {
                case 1 -> {
                    int len = u2(b, p + 1);
                    utf[i] = new String(b, p + 3, len, StandardCharsets.UTF_8);
                    p += 3 + len;
                }
                case 7 -> { classNameIndex[i] = u2(b, p + 1); p += 3; }
                case 9 -> p += 5;
                // Method and interface method refs keep their class and name-and-type indexes;
                // field refs (tag 9) are only skipped.
                case 10, 11 -> { isRef[i] = true; refClassIndex[i] = u2(b, p + 1); refNameAndTypeIndex[i] = u2(b, p + 3); p += 5; }
                case 12 -> { nameIndex[i] = u2(b, p + 1); p += 5; }
                case 3, 4, 17, 18 -> p += 5;
                // Long and double entries take two pool slots, so i skips one.
                case 5, 6 -> { p += 9; i++; }
                case 8, 16, 19, 20 -> p += 3;
                case 15 -> p += 4;
                // An unknown tag has no known size, so parsing cannot go on and the class counts
                // as a caller.
                default -> { return true; }   // an unknown tag: assume the worst
            }
        }
        for (int i = 1; i < count; i++) {
            if (!isRef[i]) continue;
            // Example: Methodref #5 to Class #3 to Utf8
            // "punchy/client/model/ResourcePackGeoRegistry", with NameAndType #4 to Utf8
            // "getGeoModel", returns true.
            String cls = utf[classNameIndex[refClassIndex[i]]];
            String name = utf[nameIndex[refNameAndTypeIndex[i]]];
            if (OWNER.equals(cls) && ("getGeoModel".equals(name) || "getBonesForTarget".equals(name))) {
                return true;
            }
        }
        return false;
    }

    private static int u2(byte[] b, int off) {
        // Big-endian unsigned 16-bit read: bytes 0x01, 0x2C give 300.
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }
}
