/*
 * Loads the properties file lazily into a map and answers three kinds of query on it: a clamped
 * int, a clamped finite double, and an on/off switch that falls back to the guard table's default.
 * The map is built once, under double-checked locking on a volatile field, and reload() drops it
 * so the next query reads the file again. A missing or unreadable file yields an empty map, so
 * every query returns its default.
 */
package bons.pure.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import bons.furious.guard.Guards;
import net.minecraftforge.fml.loading.FMLPaths;
import org.apache.logging.log4j.LogManager;

/**
 * The Pure config file {@code bons_and_furious.properties} in Forge's config folder: one {@code key=value} line per
 * patch id. A key switches its patch ({@code false} or {@code off} turns it off; a key that is absent keeps its
 * default from the guard table) and, for some keys, carries a number. The file is read once, on first use, and
 * touches no Minecraft class, so the mixin plugins can ask it while mixins are chosen.
 */
public final class PureConfig {
    static final String FILE = "bons_and_furious.properties";

    private static volatile Map<String, String> values;

    private PureConfig() {
    }

    /** The key's integer, clamped to [min, max]; {@code def} when the key is absent or not an integer. */
    public static int intValue(String key, int def, int min, int max) {
        String raw = values().get(key);
        if (raw == null) return def;
        try {
            // With min 1 and max 8, "0" gives 1, "20" gives 8 and "5" stays 5. A value too large
            // for int fails to parse and gives def.
            return Math.min(max, Math.max(min, Integer.parseInt(raw)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The key's number, clamped to [min, max]; {@code def} when the key is absent or not a finite number. */
    public static double doubleValue(String key, double def, double min, double max) {
        String raw = values().get(key);
        if (raw == null) return def;
        try {
            double value = Double.parseDouble(raw);
            // NaN and the infinities parse but are rejected here, so "NaN" or "Infinity" returns
            // def rather than a clamped bound.
            return Double.isFinite(value) ? Math.min(max, Math.max(min, value)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Whether the key is switched on: the file's value when it has one, else the key's default. */
    public static boolean isEnabled(String key) {
        String raw = values().get(key);
        if (raw == null) return Guards.defaultOn(key);
        // Any value other than false or off, in any case, counts as on, including an empty value.
        return !raw.equalsIgnoreCase("false") && !raw.equalsIgnoreCase("off");
    }

    private static Map<String, String> values() {
        Map<String, String> read = values;
        // The volatile read plus a second check under the lock means the file is read once, even
        // when several threads ask first.
        if (read == null) {
            synchronized (PureConfig.class) {
                read = values;
                if (read == null) values = read = read(FMLPaths.CONFIGDIR.get().resolve(FILE));
            }
        }
        return read;
    }

    /** Forgets the values read, so that the next call reads the file again (tests). */
    static void reload() {
        values = null;
    }

    private static Map<String, String> read(Path file) {
        Map<String, String> map = new ConcurrentHashMap<>();
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(in);
        } catch (NoSuchFileException e) {
            return map;
        } catch (IOException | RuntimeException e) {
            LogManager.getLogger("Bons and Furious").warn("Bons and Furious: could not read {} ({}); every patch keeps its default",
                    file, e.toString());
            return map;
        }
        // Values are trimmed because Properties keeps trailing spaces, so "true " and "5 " are
        // read as "true" and "5".
        for (String name : properties.stringPropertyNames()) map.put(name, properties.getProperty(name).trim());
        return map;
    }
}
