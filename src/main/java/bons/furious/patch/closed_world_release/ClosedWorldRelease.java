package bons.furious.patch.closed_world_release;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Releases references that other mods keep to closed worlds, at the moments a world goes away:
 * when a client level closes, when a server is stopping and when it has stopped.
 *
 * <p>Each mod is named explicitly and is reached by reflection only if its class is already
 * loaded.</p>
 *
 * <p>{@code bons_and_furious.closedWorldReferenceRelease} defaults true; setting it to
 * {@code false} turns every part off. Setting
 * {@code bons_and_furious.closedWorldReferenceRelease.shadow} to {@code true} makes it count
 * instead of releasing, and writes the count into the log the first time a mod is found.</p>
 *
 * <p><b>Owners.</b> <i>Citadel</i> keeps the entities rendered by its entity link buttons in a
 * static map; <i>Simply Swords</i> keeps sound executors in a static map; <i>Opposing Force</i>
 * keeps skyvern spawners in a static map keyed by level; <i>xaerolib</i>'s server config managers
 * keep the server they were made for.</p>
 */
public final class ClosedWorldRelease {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Whether the release acts.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.closedWorldReferenceRelease", "true"));

    /**
     * When true nothing is removed; the references that would be released are only counted.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.closedWorldReferenceRelease.shadow");

    /** Passes made in shadow mode. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
 
    /** References found in shadow mode, summed over every part. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * The per-mod tallies of references found or released.
     */
    public static final AtomicLong CITADEL = new AtomicLong();

    public static final AtomicLong OPPOSING_FORCE = new AtomicLong();

    public static final AtomicLong XAEROLIB = new AtomicLong();

    public static final AtomicLong SIMPLY_SWORDS = new AtomicLong();

    // Every mod is reached by reflection and is optional: a class that is not loaded is skipped.
    // The class names are also the keys under which each part is announced or marked failed.
 
    static final String CITADEL_LINK = "com.github.alexthe666.citadel.client.gui.EntityLinkButton";

    static final String OF_PROXY = "com.unusualmodding.opposing_force.utils.CommonProxy";

    static final String XAERO_REGISTRY = "xaero.lib.common.config.channel.register.ConfigChannelRegistry";

    static final String SS_SOUND = "net.sweenus.simplyswords.util.SoundHelper";

    /** A part that fails is left alone until restart. */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    /** The parts that have named themselves, so a found mod is announced once and stays quiet. */
    private static final Set<String> ANNOUNCED = ConcurrentHashMap.newKeySet();

    //classes MUST be loaded to take part
    private static final Method LOADED_CLASS = loadedClassMethod();

    // The reflected members, resolved once and reused.
 
    private static volatile Field xaeroChannels;

    /**
     * Resolved once from the first manager seen and reused for every later one.
     */
    private static volatile Field xaeroServer;

    /**
     * Resolved from the first non-null channel's class and then used for every channel.
     */
    private static volatile Method xaeroManagerOf;

    private static volatile Method xaeroGetServer;

    private ClosedWorldRelease() {
    }

    /**
     * The level argument is not used; Citadel's map is cleared whole on every client level close.
     */
    public static void clientLevelClosing(Object level) {
        if (!enabled) {
            return;
        }
        pass();
        part(CITADEL_LINK, ClosedWorldRelease::citadelLinks);
    }

    public static void serverStopping(MinecraftServer server) {
        if (!enabled) {
            return;
        }
        pass();
        part(SS_SOUND, ClosedWorldRelease::simplySwordsLoops);
    }

    public static void serverStopped(MinecraftServer server) {
        if (!enabled) {
            return;
        }
        pass();
        // Both parts run even if the first throws, since part catches everything and marks only
        // that owner failed.
        part(OF_PROXY, () -> opposingForceSpawners(server));
        part(XAERO_REGISTRY, () -> xaerolibServers(server));
    }

    /**
     * One shadow pass is counted per hook, whether or not any part finds something.
     */
    private static void pass() {
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
        }
    }

    /**
     * Any Throwable, a LinkageError included, marks the owner failed for good; later hooks skip it
     * without logging again.
     */
    private static void part(String owner, Part part) {
        if (FAILED.contains(owner)) {
            return;
        }
        try {
            int run = part.run();
            // ANNOUNCED.add succeeds once per owner, so a mod is logged the first time it yields a
            // nonzero count and never after; passes that find nothing do not use up the
            // announcement.
            if (run > 0 && ANNOUNCED.add(owner)) {
                LOGGER.info("Bons and Furious: closed_world_reference_release {} {} reference{}"
                                + " to a closed world kept by {}",
                        SHADOW ? "found (shadow mode, nothing released)" : "released", run,
                        run == 1 ? "" : "s", owner);
            }
            // Summed over every shadow pass: two passes that each find 3 add 6.
            if (SHADOW && run > 0) {
                SHADOW_MISMATCHES.addAndGet(run);
            }
        } catch (Throwable e) {
            FAILED.add(owner);
            LOGGER.warn("Bons and Furious: closed_world_reference_release leaves {} alone until the"
                    + " game is restarted ({})", owner, e.toString());
        }
    }

    // -- The parts. Each touches one mod and returns how many references it found;
    //    in shadow mode it only counts.
 
    /**
     * Clears Citadel's static map of entities rendered by entity link buttons.
     */
    private static int citadelLinks() throws ReflectiveOperationException {
        Class<?> cls = loaded(CITADEL_LINK);
        if (cls == null) {
            return 0;
        }
        Map<?, ?> map = staticMap(cls, "renderedEntites");
        if (map == null || map.isEmpty()) {
            return 0;
        }
        int size = map.size();
        if (!SHADOW) {
            map.clear();
        }
        CITADEL.addAndGet(size);
        return size;
    }

    /**
     * Removes Simply Swords' sound schedulers and shuts each executor down with
     * {@code shutdownNow}.
     */
    private static int simplySwordsLoops() throws ReflectiveOperationException {
        Class<?> cls = loaded(SS_SOUND);
        if (cls == null) {
            return 0;
        }
        Map<?, ?> map = staticMap(cls, "soundSchedulers");
        if (map == null || map.isEmpty()) {
            return 0;
        }
        int count = 0;
        // A copy is iterated so entries can leave the live map. remove(key, value) drops the entry
        // only if it still maps to this executor, so one put back under the same key by another
        // thread is neither removed nor shut down. Values that are not ExecutorServices stay and
        // are not counted.
        for (Map.Entry<?, ?> e : new ArrayList<>(map.entrySet())) {
            if (!(e.getValue() instanceof ExecutorService executor)) {
                continue;
            }
            if (SHADOW) {
                count++;
            } else if (map.remove(e.getKey(), executor)) {
                executor.shutdownNow();
                count++;
            }
        }
        SIMPLY_SWORDS.addAndGet(count);
        return count;
    }

    /**
     * Removes the Opposing Force skyvern spawners kept for levels of the stopped server.
     */
    private static int opposingForceSpawners(MinecraftServer server) throws ReflectiveOperationException {
        Class<?> cls = loaded(OF_PROXY);
        if (cls == null) {
            return 0;
        }
        Map<?, ?> map = staticMap(cls, "SKYVERN_SPAWNER_MAP");
        if (map == null || map.isEmpty()) {
            return 0;
        }
        int count = 0;
        // Removal goes through the iterator so the live map can change mid-walk. Keys that are not
        // ServerLevels, or whose m_7654_() is not this same server instance, are kept.
        Iterator<?> it = map.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            if (key instanceof ServerLevel level && level.m_7654_() == server) {
                count++;
                if (!SHADOW) {
                    it.remove();
                }
            }
        }
        OPPOSING_FORCE.addAndGet(count);
        return count;
    }

    /**
     * Finds xaerolib server config managers that still hold the stopped server and calls their
     * {@code getServer()}, then checks whether the server was let go.
     */
    private static int xaerolibServers(MinecraftServer server) throws ReflectiveOperationException {
        Class<?> cls = loaded(XAERO_REGISTRY);
        if (cls == null) {
            return 0;
        }
        // A null INSTANCE, like an empty channel map, counts as nothing found.
        Object instance = cls.getField("INSTANCE").get(null);
        if (instance == null) {
            return 0;
        }
        if (xaeroChannels == null) {
            Field channels = cls.getDeclaredField("channels");
            channels.setAccessible(true);
            xaeroChannels = channels;
        }
        Object channels = xaeroChannels.get(instance);
        if (!(channels instanceof Map<?, ?> map) || map.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (Object channel : new ArrayList<>(map.values())) {
            if (channel == null) {
                continue;
            }
            if (xaeroManagerOf == null) {
                xaeroManagerOf = channel.getClass().getMethod("getServerConfigManager");
            }
            Object manager = xaeroManagerOf.invoke(channel);
            if (manager == null) {
                continue;
            }
            if (xaeroServer == null) {
                // A field that fails the check throws, so part marks xaerolib failed rather than
                // reading a wrong field on every stop.
                Field server_ = manager.getClass().getDeclaredField("server");
                // Only an instance field of type MinecraftServer is accepted.
                if (server_.getType() != MinecraftServer.class || java.lang.reflect.Modifier.isStatic(server_.getModifiers())) {
                    throw new NoSuchFieldException("ServerConfigManager.server is not an instance MinecraftServer field");
                }
                server_.setAccessible(true);
                xaeroGetServer = manager.getClass().getMethod("getServer");
                // Set after xaeroGetServer because only xaeroServer is null-checked above; a
                // non-null xaeroServer means the method is ready too.
                xaeroServer = server_;
            }
            // Identity compare: managers holding another server are skipped and not counted.
            if (xaeroServer.get(manager) != server) {
                continue;
            }
            count++;
            // In shadow mode getServer() is never called, so the manager is left as it was.
            if (!SHADOW) {
                // getServer() is expected to drop the stopped server; the field is read again to
                // check that it did.
                xaeroGetServer.invoke(manager);
                // Warned on every stop where it happens, not once.
                if (xaeroServer.get(manager) == server) {
                    LOGGER.warn("Bons and Furious: closed_world_reference_release: xaerolib's"
                            + " ServerConfigManager kept the stopped server (isStopped() was false)");
                }
            }
        }
        XAEROLIB.addAndGet(count);
        return count;
    }

    /**
     * Reads a static Map field by name; a field that is not a static Map is reported as missing.
     */
    private static Map<?, ?> staticMap(Class<?> cls, String field) throws ReflectiveOperationException {
        Field f = cls.getDeclaredField(field);
        // Any field type assignable to Map passes; the value read can still be null, which callers
        // treat as empty.
        if (!Map.class.isAssignableFrom(f.getType()) || !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
            throw new NoSuchFieldException(cls.getName() + "." + field + " is not a static Map");
        }
        // setAccessible can throw a RuntimeException; part then marks the owner failed.
        f.setAccessible(true);
        return (Map<?, ?>) f.get(null);
    }

    /**
     * The class if it is loaded, else null. On modlauncher the loader's {@code getLoadedClass} is
     * used; otherwise the class is looked up without being initialized.
     */
    static Class<?> loaded(String name) throws ReflectiveOperationException {
        ClassLoader loader = ClosedWorldRelease.class.getClassLoader();
        if (LOADED_CLASS != null) {
            // On this path the result of getLoadedClass is returned as is, null included, with no
            // fallback to forName.
            return (Class<?>) LOADED_CLASS.invoke(loader, name);
        }
        try {
            // forName with initialize false still loads a class that is present, only without
            // running its static initializer, so here a present class counts as loaded.
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * modlauncher's {@code TransformingClassLoader.getLoadedClass(String)}, or null when this class
     * was not loaded by it or the method is not there.
     */
    private static Method loadedClassMethod() {
        ClassLoader loader = ClosedWorldRelease.class.getClassLoader();
        if (loader == null
                || !loader.getClass().getName().equals("cpw.mods.modlauncher.TransformingClassLoader")) {
            return null;
        }
        try {
            Method m = loader.getClass().getMethod("getLoadedClass", String.class);
            // The return type check is what makes the cast in loaded hold.
            return m.getReturnType() == Class.class ? m : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    public static List<String> owners() {
        return List.of(CITADEL_LINK, SS_SOUND, OF_PROXY, XAERO_REGISTRY);
    }

    private interface Part {
        int run() throws Throwable;
    }
}
