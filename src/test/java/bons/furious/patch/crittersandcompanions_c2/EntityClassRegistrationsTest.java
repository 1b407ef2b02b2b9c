package bons.furious.patch.crittersandcompanions_c2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

import net.minecraftforge.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntityClassRegistrationsTest {
    private static final String SHAKES_SCREEN = "com.github.alexmodguy.alexscaves.server.entity.util.ShakesScreen";

    @AfterEach
    void clear() {
        System.clearProperty(EntityClassRegistrations.PROPERTY);
        LoadingModList.standIn(null);
    }

    @Test
    void foldersAddTheirEntriesAfterTheBuiltInsInIdOrder(@TempDir Path one, @TempDir Path two) throws Exception {
        Files.writeString(one.resolve("bons_and_furious.y.entity_classes.json"),
                "{\"entries\":[{\"class\":\"c.D\"},{\"class\":\"a.B\"},{\"class\":\"e.F\",\"mod\":\"absent\"},{\"mod\":\"minecraft\"}]}");
        Files.writeString(two.resolve("bons_and_furious.x.entity_classes.json"), "{\"entries\":[{\"class\":\"g.H\",\"mod\":\"minecraft\"}]}");
        Files.writeString(two.resolve("bons_and_furious.z.entity_classes.json"), "{\"classes\":[]}");
        System.setProperty(EntityClassRegistrations.PROPERTY, one + ";" + two);
        LoadingModList.standIn(List.of("minecraft"));

        EntityClassRegistrations.Table table = EntityClassRegistrations.load(new String[] {"a.B"});

        assertArrayEquals(new String[] {"a.B", "g.H", "c.D"}, table.names());
        assertArrayEquals(new String[] {"", "x", "y"}, table.groups());
        // z has no entries array and one entry of y no class name.
        assertEquals(3, table.files());
        assertEquals(2, table.skipped());
    }

    @Test
    void withoutFoldersTheJarsMixinConfigsNameTheFiles() throws Exception {
        // In the game the mod's own jar answers for /META-INF/MANIFEST.MF; here the test runner's
        // manifest comes first, so the reader is loaded apart, with the mod's classes first.
        URL[] path = Stream.of(EntityClassRegistrations.class, JsonParser.class, LogManager.class, LoadingModList.class)
                .map(type -> type.getProtectionDomain().getCodeSource().getLocation()).toArray(URL[]::new);
        try (URLClassLoader loader = new URLClassLoader(path, null)) {
            Method load = Class.forName(EntityClassRegistrations.class.getName(), true, loader)
                    .getDeclaredMethod("load", String[].class);
            load.setAccessible(true);
            Object table = load.invoke(null, (Object) new String[0]);

            assertEquals("the jar's mixin configs", part(table, "source"));
            int at = Arrays.asList((String[]) part(table, "names")).indexOf(SHAKES_SCREEN);
            assertEquals("client_shake_gate", ((String[]) part(table, "groups"))[at]);
        }
    }

    private static Object part(Object record, String name) throws Exception {
        Method accessor = record.getClass().getDeclaredMethod(name);
        accessor.setAccessible(true);
        return accessor.invoke(record);
    }
}
