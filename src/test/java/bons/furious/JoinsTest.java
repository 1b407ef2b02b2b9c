/*
 * Checks, against the built class output, that the mod's mixin classes, its mixin configs, the
 * manifest's MixinConfigs list and the guard table agree. It first collects every class under the
 * mixin package that carries the Mixin annotation. It then matches the configs found at the root
 * against the names in the manifest and reads the mixin and key rows of the guard table. Next it
 * walks the lists of each named config, requiring every listed mixin to be built and to have a
 * guard row whose key is known. Last, the built and listed sets must be equal, apart from two
 * named exceptions.
 */
package bons.furious;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/** The joins of the whole mod: mixins, their configs, the manifest and the guard table agree. */
class JoinsTest {
    /**
     * Resolves the directory the main mod class was loaded from, so class files, the manifest and
     * resources are read straight from the build output; Files.walk and Files.list below need it
     * to be a directory.
     */
    private static Path classes() throws Exception {
        return Path.of(BonsAndFurious.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    @Test
    void everyMixinIsListedOnceInAConfigNamedInTheManifestWithItsGuardRow() throws Exception {
        Path root = classes();
        Set<String> built = new HashSet<>();
        try (Stream<Path> files = Files.walk(root.resolve("bons/furious/mixin"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                try (InputStream in = Files.newInputStream(file)) {
                    // SKIP_CODE is enough because only the class name and its annotations are
                    // read.
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                }
                // Mixin's annotation has class retention, so it appears among the invisible
                // annotations; the list is null for a class with none, hence the null check.
                if (node.invisibleAnnotations != null && node.invisibleAnnotations.stream()
                        .anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;"))) {
                    built.add(node.name.replace('/', '.'));
                }
            }
        }

        Manifest manifest;
        try (InputStream in = Files.newInputStream(root.resolve("META-INF/MANIFEST.MF"))) {
            manifest = new Manifest(in);
        }
        // MixinConfigs is one comma-separated attribute; trim drops the spaces after commas, and a
        // manifest without the attribute ends the test with a NullPointerException from split.
        List<String> named = Arrays.stream(manifest.getMainAttributes().getValue("MixinConfigs").split(","))
                .map(String::trim).toList();
        Set<String> configs = new HashSet<>();
        try (Stream<Path> files = Files.list(root)) {
            // Only root files named like bons_and_furious.<group>.mixins.json count as configs.
            files.map(f -> f.getFileName().toString()).filter(n -> n.matches("bons_and_furious\\..+\\.mixins\\.json"))
                    .forEach(configs::add);
        }
        assertEquals(configs, new HashSet<>(named), "configs in the jar and in MixinConfigs");
        // Set equality alone misses a repeated name: "a, b, a" gives a set of two against three
        // names, which this size check catches.
        assertEquals(named.size(), configs.size(), "a config named twice in MixinConfigs");

        Map<String, String[]> rows = new HashMap<>();
        Set<String> keys = new HashSet<>();
        // The table is tab-separated, with the row kind in the first column: mixin rows are kept
        // by the full class name in the second column, key rows add their key, and other kinds are
        // ignored.
        for (String line : Files.readAllLines(root.resolve("bons_and_furious.guards.tsv"))) {
            String[] row = line.split("\t");
            if (row[0].equals("mixin")) rows.put(row[1], row);
            if (row[0].equals("key")) keys.add(row[1]);
        }

        List<String> listed = new ArrayList<>();
        for (String name : named) {
            JsonObject config;
            try (Reader in = Files.newBufferedReader(root.resolve(name))) {
                config = JsonParser.parseReader(in).getAsJsonObject();
            }
            String pkg = config.get("package").getAsString();
            // The config name's second dot-separated part picks the package:
            // bons_and_furious.frame_pacing.mixins.json must use bons.furious.mixin.frame_pacing.
            assertEquals("bons.furious.mixin." + name.split("\\.")[1], pkg, name);
            // The plugin class is loaded by name, so a missing class throws and fails the test
            // before the assignability check.
            assertTrue(IMixinConfigPlugin.class.isAssignableFrom(Class.forName(config.get("plugin").getAsString())), name);
            // Common, client-only and server-only lists are all checked, and a config may leave
            // any of them out.
            for (String list : new String[] {"mixins", "client", "server"}) {
                if (!config.has(list)) continue;
                for (JsonElement mixin : config.getAsJsonArray(list)) {
                    String mixinClass = pkg + "." + mixin.getAsString();
                    assertTrue(built.contains(mixinClass), mixinClass + " is listed but not built");
                    String[] row = rows.get(mixinClass);
                    assertNotNull(row, mixinClass + " has no guard row");
                    // The fourth column of a mixin row is its key, or "-" when it has none; any
                    // other value needs a key row.
                    assertTrue(row[3].equals("-") || keys.contains(row[3]), row[3] + " has no key row");
                    listed.add(mixinClass);
                }
            }
        }
        // A mixin named in two lists or two configs would be in listed twice, and the set would
        // then be smaller than the list.
        assertEquals(new HashSet<>(listed).size(), listed.size(), "a mixin listed twice");
        // Built but listed nowhere (README, "Left out"): what they feed or read has no class or target.
        built.removeAll(Set.of("bons.furious.mixin.fallentraits_coo49.FtStreakStateMixin",
                "bons.furious.mixin.betterspellcasting_coo49.BscQueuedSpellExpiryMixin"));
        // Every listed mixin was already checked as built, so this equality adds the other
        // direction: a built mixin listed nowhere fails here.
        assertEquals(built, new HashSet<>(listed), "built mixins and listed mixins");
    }
}
