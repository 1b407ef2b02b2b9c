/*
 * Decides for each patch key whether its patch applies, from a tab-separated table read once from
 * the jar and from the mod list Forge is loading. read loads the table lazily under the class
 * lock, and load installs new row maps and clears cached decisions. decide returns a cached answer
 * while LoadingModList.get hands back the same object, and otherwise computes one from four checks
 * in fixed order: unknown key, config switch, mod presence, build match. mixin and defaultOn read
 * the rows directly.
 */
package bons.furious.guard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import bons.pure.config.PureConfig;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The guards read from the guard table {@code bons_and_furious.guards.tsv} (jar root, UTF-8, one tab-separated row
 * per line, {@code #} starts a comment):
 * <ul>
 * <li>{@code mixin <mixin class> <flag> <key> <mod id>}: the mixin's system-property flag (after
 * {@code bons_and_furious.}, {@code -} for none), the patch key it serves ({@code -} for none) and the mod whose
 * classes it targets;</li>
 * <li>{@code key <key> <mod id> on|off}: a patch key, the mod it patches and whether it is on when the config file
 * does not name it;</li>
 * <li>{@code build <key> <label|-> <mod id> <version prefix|*>}: a build the key was tested with, first match wins;
 * a key with build rows applies only to a matched build.</li>
 * </ul>
 * Decisions and matched builds are kept per key for the mod list they were made with.
 */
public final class Guards {
    /**
     * compute checks in the order UNKNOWN, OFF, ABSENT, UNMATCHED, so the first failing check
     * names the state, and APPLY comes only when all pass.
     */
    public enum State {
        APPLY, OFF, ABSENT, UNMATCHED, UNKNOWN
    }

    /**
     * build follows matchedBuild's rules and is filled in for OFF and ABSENT decisions as well.
     */
    public record Decision(State state, String build) {
    }

    /**
     * builds starts empty and is filled only after the whole table is read, so a build row may
     * come before its key row.
     */
    private record Key(String mod, boolean on, List<Build> builds) {
    }

    private record Build(String label, String mod, String prefix) {
    }

    /**
     * The mod list is held by identity, and a different list object makes the cached decision
     * stale.
     */
    private record Cached(LoadingModList mods, Decision decision) {
    }

    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root instead of this
     * package.
     */
    static final String TABLE = "/bons_and_furious.guards.tsv";
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * A concurrent map because decide can run on several threads. Two first calls for one key may
     * both compute, and the later put stays.
     */
    private static final Map<String, Cached> DECISIONS = new ConcurrentHashMap<>();
    /**
     * Volatile so the lock-free check in read sees fully built maps. load writes mixins before
     * keys, so once keys is non-null mixins is set too.
     */
    private static volatile Map<String, String[]> mixins;
    private static volatile Map<String, Key> keys;

    private Guards() {
    }

    /** Whether the key's patch applies here: switched on, its mod loaded and, where it has builds, one matched. */
    public static Decision decide(String key) {
        // The list can be null; version then treats every mod as absent, and the null list is
        // cached like any other.
        LoadingModList mods = LoadingModList.get();
        Cached cached = DECISIONS.get(key);
        // Compared by identity: a decision lasts only while Forge returns the same list object.
        if (cached != null && cached.mods() == mods) return cached.decision();
        Decision decision = compute(key, mods);
        DECISIONS.put(key, new Cached(mods, decision));
        // Logged once per computation, not once per call, and only for decisions other than APPLY.
        if (decision.state() != State.APPLY) {
            LOGGER.info("Bons and Furious: {} stands aside ({})", key, decision.state());
        }
        return decision;
    }

    /**
     * The label of the build of the key's mod that is installed: {@code ""} for the key's primary build (or any
     * version, for a key without build rows), the row's label for another one, {@code null} when none matched.
     */
    public static String matchedBuild(String key) {
        return decide(key).build();
    }

    /** Whether the key is on when the config file does not name it; keys are on unless their row says off. */
    public static boolean defaultOn(String key) {
        // A key with no row counts as on here, though compute still gives it UNKNOWN.
        Key row = keys().get(key);
        return row == null || row.on();
    }

    /** The mixin's row: {flag, key, mod id}, or null when the table has none. */
    public static String[] mixin(String mixinClass) {
        // read comes first because mixins is filled lazily and is null before the first load.
        read();
        return mixins.get(mixinClass);
    }

    private static Decision compute(String key, LoadingModList mods) {
        Key row = keys().get(key);
        if (row == null) return new Decision(State.UNKNOWN, null);
        // The build is worked out before the switch is checked, so OFF and ABSENT decisions still
        // report it.
        String build = build(row, mods);
        // A switched-off key wins over a missing mod.
        if (!PureConfig.isEnabled(key)) return new Decision(State.OFF, build);
        if (version(mods, row.mod()) == null) return new Decision(State.ABSENT, build);
        // Example: a key whose only build row has prefix 1.2, with 1.3.0 installed, gives
        // UNMATCHED with build null.
        return new Decision(build == null ? State.UNMATCHED : State.APPLY, build);
    }

    private static String build(Key row, LoadingModList mods) {
        // Without build rows any installed version matches and gives "", while a missing mod gives
        // null.
        if (row.builds().isEmpty()) return version(mods, row.mod()) == null ? null : "";
        for (Build build : row.builds()) {
            String version = version(mods, build.mod());
            // Each build row may name its own mod. The match is plain startsWith, so prefix 1.2
            // matches 1.2.5 and also 1.20.1, while * matches any version.
            if (version != null && (build.prefix().equals("*") || version.startsWith(build.prefix()))) {
                // A "-" in the label column marks the primary build and becomes "".
                return build.label().equals("-") ? "" : build.label();
            }
        }
        return null;
    }

    /** The installed version of the mod, null when it is not loaded or there is no mod list. */
    private static String version(LoadingModList mods, String modId) {
        // If the file is found but none of its mods has this id, the result is "", so the mod
        // still counts as present and matches only prefix "" or *.
        ModFileInfo file = mods == null ? null : mods.getModFileById(modId);
        if (file == null) return null;
        return file.getMods().stream().filter(m -> m.getModId().equals(modId))
                .map(m -> m.getVersion().toString()).findFirst().orElse("");
    }

    private static Map<String, Key> keys() {
        read();
        return keys;
    }

    private static void read() {
        // Lock-free fast path once keys has been set.
        if (keys != null) return;
        synchronized (Guards.class) {
            // Checked again under the lock, so concurrent first calls load the table only once.
            if (keys == null) load(TABLE);
        }
    }

    /** Reads the table from the resource, in place of the one read before (tests name their own). */
    static synchronized void load(String resource) {
        Map<String, String[]> mixinRows = new HashMap<>();
        Map<String, Key> keyRows = new HashMap<>();
        List<String[]> buildRows = new ArrayList<>();
        try (InputStream in = Guards.class.getResourceAsStream(resource)) {
            // A missing resource takes the same path as a read error: the catch logs it and the
            // maps are still installed below.
            if (in == null) throw new IOException(resource + " is not in the jar");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // split drops trailing empty strings, so a row ending in a tab has fewer columns
                // and reaches the warning. A blank line gives row[0] equal to "".
                String[] row = line.split("\t");
                // Column counts must match exactly, so a row with an extra column is unreadable.
                if (row[0].equals("mixin") && row.length == 5) {
                    // A later row for the same mixin or key replaces the earlier one.
                    mixinRows.put(row[1], new String[] {row[2], row[3], row[4]});
                } else if (row[0].equals("key") && row.length == 4) {
                    // Anything except the exact word off counts as on.
                    keyRows.put(row[1], new Key(row[2], !row[3].equals("off"), new ArrayList<>()));
                } else if (row[0].equals("build") && row.length == 5) {
                    buildRows.add(row);
                } else if (!line.isBlank() && !line.startsWith("#")) {
                    LOGGER.warn("Bons and Furious: the guard table has a row it cannot read: {}", line);
                }
            }
        } catch (IOException e) {
            // Rows read before an error stay in the maps and are installed. A missing table leaves
            // the maps empty, so every key decides UNKNOWN.
            LOGGER.error("Bons and Furious: could not read the guard table ({}); no patch applies", e.toString());
        }
        for (String[] row : buildRows) {
            Key key = keyRows.get(row[1]);
            // Build rows for a key with no key row are dropped without a warning. Build rows keep
            // their file order, which is the order of the first-match search.
            if (key != null) key.builds().add(new Build(row[2], row[3], row[4]));
        }
        mixins = mixinRows;
        keys = keyRows;
        // Cleared after the new maps are in place, so the next decide recomputes against the new
        // table.
        DECISIONS.clear();
    }
}
