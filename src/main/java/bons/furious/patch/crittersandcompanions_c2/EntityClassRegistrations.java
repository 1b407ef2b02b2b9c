package bons.furious.patch.crittersandcompanions_c2;

import bons.pure.config.PureConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.Manifest;

import net.minecraftforge.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the class names the Entity Class Count Layer counts from the
 * {@code bons_and_furious.<id>.entity_classes.json} declaration files. Each entry names a class,
 * optionally gated by a {@code mod} id that must be loaded and a config {@code key} that must be enabled.
 *
 * <p>The table keeps every class name against the id of the file that declared it.
 */
final class EntityClassRegistrations {
    /** The folder(s) of the {@code bons_and_furious.<id>.entity_classes.json} files, ';' (or the platform separator) separated. */
    static final String PROPERTY = "bons_and_furious.entityClassCountLayer.registrations";

    /** A declaration file's shared prefix; the id sits between it and the suffix. */
    static final String PREFIX = "bons_and_furious.";

    /** The suffix of the jar's mixin configs, {@code bons_and_furious.<id>.mixins.json} per group. */
    static final String MIXINS = ".mixins.json";
    /** The declaration file's suffix, after the id. */
    static final String SUFFIX = ".entity_classes.json";

    /**
     * @param names  every class name, the built-in names first, then in file order
     * @param groups the id of the declaring file for each name, parallel to {@code names}, or an empty
     *               string for the built-in names
     */
    record Table(String[] names, String[] groups, int files, int skipped, String source) {
    }

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private EntityClassRegistrations() {
    }

    /**
     * @param builtIn the built-in class names, which stay in the table whatever the files declare
     * @return what the declaration files name
     */
    static Table load(String[] builtIn) {
        // Insertion order puts the built-in names first and then the files' names in sorted id
        // order, so the class that first claims a name keeps it.
        LinkedHashMap<String, String> table = new LinkedHashMap<>();

        for (String name : builtIn) {
            // Built-in names carry an empty group; a name repeated in builtIn collapses to one
            // entry.
            table.putIfAbsent(name, "");
        }

        int files = 0;
        int skipped = 0;
        // Declaration file contents by group id, read in sorted id order.
        TreeMap<String, String> declared = new TreeMap<>();
        String source;

        // With the property set, the files come from the named folders; without it, from the jar,
        // for the groups its mixin configs name, or the guard table's groups when those name none.
        try {
            String folders = System.getProperty(PROPERTY);

            if (folders != null && !folders.isBlank()) {
                source = "folders " + folders;

                // Both ';' and the platform separator split the list; on Windows the separator is
                // ';' itself, so drive-letter colons stay inside the path.
                for (String folder : folders.split("[;" + File.pathSeparator + "]")) {
                    if (folder.isBlank()) {
                        continue;
                    }

                    Path dir = Paths.get(folder.trim());

                    if (!Files.isDirectory(dir)) {
                        continue;
                    }

                    try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, PREFIX + "*" + SUFFIX)) {
                        for (Path file : stream) {
                            String fileName = file.getFileName().toString();
                            // The glob guarantees both prefix and suffix, so the id is what sits
                            // between them: bons_and_furious.foo.entity_classes.json gives foo.
                            String group = fileName.substring(PREFIX.length(),
                                    fileName.length() - SUFFIX.length());

                            // The same group found in two folders counts once.
                            declared.putIfAbsent(group, Files.readString(file, StandardCharsets.UTF_8));
                        }
                    }
                }
            } else {
                // Manifest order is not kept, since the TreeMap re-sorts the ids.
                List<String> groups = manifestGroups();
                source = "the jar's mixin configs";

                if (groups.isEmpty()) {
                    groups = guardTableGroups();
                    source = "the guard table";
                }

                for (String group : groups) {
                    String json = resource("/" + PREFIX + group + SUFFIX);

                    if (json != null) {
                        declared.put(group, json);
                    }
                }
            }
        } catch (Throwable t) {
            // Nothing could be listed: only the built-in names are counted.
            source = "nothing (" + t + ")";
            LOGGER.warn("Bons and Furious: vanilla_entity_class_count_layer could not list the registered entity classes ({}); it counts its built-in entries only",
                    t.toString());
            // A failure part way through the folders drops what was already read, so the file
            // count stays at zero.
            declared.clear();
        }

        // An entry is honoured only while its key is enabled and its mod is loaded, where given.
        for (Map.Entry<String, String> entry : declared.entrySet()) {
            // Counts every file that was read, including the ones that then fail to parse.
            files++;

            try {
                JsonArray entries = JsonParser.parseString(entry.getValue())
                        .getAsJsonObject()
                        .getAsJsonArray("entries");

                // Gson returns null when the member is absent; a member that is not an array
                // throws and lands in the catch below.
                if (entries == null) {
                    throw new IllegalArgumentException("no \"entries\" array");
                }

                for (JsonElement element : entries) {
                    JsonObject object = element.getAsJsonObject();
                    String className = object.has("class") ? object.get("class").getAsString().trim() : "";

                    if (className.isEmpty()) {
                        skipped++;
                        LOGGER.warn("Bons and Furious: vanilla_entity_class_count_layer: an entry of {}{}{} has no class name; it is skipped",
                                PREFIX, entry.getKey(), SUFFIX);
                        continue;
                    }

                    String key = object.has("key") ? object.get("key").getAsString().trim() : "";
                    String mod = object.has("mod") ? object.get("mod").getAsString().trim() : "";

                    // An empty key or mod means no gate; both gates must pass when both are given.
                    if ((!key.isEmpty() && !keyEnabled(key)) || (!mod.isEmpty() && !modLoaded(mod))) {
                        continue;
                    }

                    // Earlier claims win, so a built-in name, or one from a lower-sorted group,
                    // keeps its first group.
                    table.putIfAbsent(className, entry.getKey());
                }
            } catch (Throwable t) {
                skipped++;
                LOGGER.warn("Bons and Furious: vanilla_entity_class_count_layer could not read {}{}{} ({}); its classes are not counted",
                        PREFIX, entry.getKey(), SUFFIX, t.toString());
            }
        }

        // keySet and values walk the same LinkedHashMap order, which keeps the two arrays
        // parallel.
        return new Table(table.keySet().toArray(String[]::new),
                table.values().toArray(String[]::new), files, skipped, source);
    }

    /** A config key's value, or true when it cannot be read. */
    private static boolean keyEnabled(String key) {
        try {
            return PureConfig.isEnabled(key);
        } catch (Throwable ignored) {
            // Fails open.
            return true;
        }
    }

    /** Whether the mod is loaded; true when the mod list cannot be read. */
    private static boolean modLoaded(String modId) {
        try {
            LoadingModList mods = LoadingModList.get();
            // A null mod list counts every mod as loaded, as a read failure does.
            return mods == null || mods.getModFileById(modId) != null;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * The group ids the jar manifest's {@code MixinConfigs} name, in declaration order; empty when the
     * manifest is missing or cannot be read.
     */
    private static List<String> manifestGroups() {
        List<String> groups = new ArrayList<>();

        try (var in = EntityClassRegistrations.class.getResourceAsStream("/META-INF/MANIFEST.MF")) {
            if (in == null) {
                return groups;
            }

            var mixinConfigs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");

            if (mixinConfigs == null) {
                return groups;
            }

            for (String config : mixinConfigs.split(",")) {
                config = config.trim();

                // The length check demands at least one id character; it also rejects
                // bons_and_furious.mixins.json, where prefix and suffix overlap.
                // bons_and_furious.x.mixins.json gives x.
                if (config.startsWith(PREFIX) && config.endsWith(MIXINS)
                        && config.length() > PREFIX.length() + MIXINS.length()) {
                    groups.add(config.substring(PREFIX.length(), config.length() - MIXINS.length()));
                }
            }
        } catch (IOException | RuntimeException e) {
            // A partial list is dropped, so the caller falls back to the guard table instead.
            groups.clear();
        }

        return groups;
    }

    /**
     * The group ids of the mixins listed in {@code bons_and_furious.guards.tsv}, sorted; empty when the
     * table is missing or cannot be read.
     */
    private static List<String> guardTableGroups() {
        List<String> groups = new ArrayList<>();

        try (var in = EntityClassRegistrations.class.getResourceAsStream("/bons_and_furious.guards.tsv")) {
            if (in == null) {
                return groups;
            }

            var reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            var seen = new TreeSet<String>();
            String row;
            var prefix = "mixin\tbons.furious.mixin.";

            while ((row = reader.readLine()) != null) {
                if (row.startsWith(prefix)) {
                    // The class name runs from just after "mixin\t" up to the next tab; a row with
                    // no second tab is ignored.
                    var nameEnd = row.indexOf('\t', "mixin\t".length());

                    if (nameEnd < 0) {
                        continue;
                    }

                    var mixin = row.substring("mixin\t".length(), nameEnd);
                    var parts = mixin.split("\\.");

                    // bons.furious.mixin.<group>.<Mixin>
                    if (parts.length >= 5) {
                        seen.add(parts[3]);
                    }
                }
            }

            // The TreeSet removes duplicate groups and yields them sorted.
            groups.addAll(seen);
        } catch (IOException | RuntimeException e) {
            groups.clear();
        }

        return groups;
    }

    private static String resource(String path) throws IOException {
        try (var in = EntityClassRegistrations.class.getResourceAsStream(path)) {
            // Null when the resource does not exist, so callers skip that id.
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
