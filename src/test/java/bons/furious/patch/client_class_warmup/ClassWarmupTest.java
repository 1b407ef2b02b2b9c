package bons.furious.patch.client_class_warmup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.client_class_warmup.ClassWarmup.WarmList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.loading.LoadingModList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassWarmupTest {
    static final class Plain {
        Plain(String name, Plain[] others, int count) {
        }
    }

    static final class Foreign {
        Foreign(org.junit.jupiter.api.TestInfo info) {
        }
    }

    static final String PLAIN = Plain.class.getName(), FOREIGN = Foreign.class.getName();

    @Test
    void theClientEventsStartTheWarmUpAndALeaveWritesTheList(@TempDir Path dir) throws Exception {
        System.setProperty("bons_and_furious.configDir", dir.toString());
        LoadingModList.standIn(List.of("minecraft"));
        Path file = dir.resolve("bons_and_furious").resolve("warm-classes.txt");
        try {
            EventBus bus = new EventBus();
            bus.register(WarmupMoments.class);
            bus.post(new ScreenEvent.Opening(null, new TitleScreen()));
            Thread.sleep(1000);
            // A window closed before the recorder is up writes nothing; a later one writes within its 5 s flush wait.
            for (int window = 0; window < 5 && !Files.exists(file); window++) {
                bus.post(new ClientPlayerNetworkEvent.LoggingIn());
                bus.post(new ClientPlayerNetworkEvent.LoggingOut());
                for (int wait = 0; wait < 60 && !Files.exists(file); wait++) Thread.sleep(100);
            }
            assertTrue(Files.readString(file).contains("\nfingerprint="));
        } finally {
            System.clearProperty("bons_and_furious.configDir");
            LoadingModList.standIn(null);
        }
    }

    @Test
    void listedClassesAreLoadedAndOnlySafeOnesLinked() {
        List<String> names = List.of(PLAIN, FOREIGN, "no.such.Missing", "java.lang.String", "gone.Before");
        ClassWarmup.Result result = ClassWarmup.warm(names, Set.of("gone.Before"), getClass().getClassLoader(),
                Set.of(), () -> false);
        assertEquals(1, result.linked);
        assertEquals(1, result.loadedOnly);
        assertEquals(List.of("no.such.Missing"), result.failedNames);
        assertEquals(2, result.skipped);

        String foreignParam = org.junit.jupiter.api.TestInfo.class.getName().replace('.', '/');
        assertEquals(2, ClassWarmup.warm(names, Set.of(), getClass().getClassLoader(), Set.of(foreignParam),
                () -> false).linked, "a listed parameter type is allowed");
        assertEquals(5, ClassWarmup.warm(names, Set.of(), getClass().getClassLoader(), Set.of(), () -> true).notReached);
    }

    @Test
    void theListFileRoundTripsWithItsFailureMarks() {
        WarmList list = new WarmList("fp", List.of("a.B", "c.D", "e.F$G"), Set.of("c.D"));
        WarmList read = ClassWarmup.parse(ClassWarmup.format(list));
        assertEquals("fp", read.fingerprint);
        assertEquals(list.names, read.names);
        assertEquals(Set.of("c.D"), read.failed);
        assertEquals(List.of("a.B"), ClassWarmup.parse("fingerprint=x\nfingerprint=y\na.B\n!a.B\na.B$$Lambda$1\n").names);
        assertNull(ClassWarmup.parse("a.B\n"), "no fingerprint, start over");
        assertEquals(Set.of(), list.with(List.of("h.I"), Set.of("x.Y")).failed, "marks of unlisted names drop");
    }

    @Test
    void namesThatAreNeverWarmed() {
        assertTrue(ClassWarmup.warmable("net.minecraft.client.Minecraft$1"));
        for (String name : new String[] {null, "", "a..B", ".a.B", "a.B$$Lambda$12", "java.util.List",
                "bons.furious.mixin.x.Y", "some.mod.mixins.Z", "a-b.C"}) {
            assertFalse(ClassWarmup.warmable(name), name);
        }
    }

    @Test
    void theFingerprintIgnoresTheOrderOfTheMods() {
        String fp = ClassWarmup.fingerprint(List.of("a 1 a.jar", "b 2 b.jar"));
        assertEquals(64, fp.length());
        assertEquals(fp, ClassWarmup.fingerprint(List.of("b 2 b.jar", "a 1 a.jar", "a 1 a.jar")));
        assertFalse(fp.equals(ClassWarmup.fingerprint(List.of("a 1 a.jar", "b 3 b.jar"))));
    }

    @Test
    void theRecorderTagsTheDefinesOfTheGameLoaderAndTheWarmThread() throws Exception {
        ClassDefineRecorder recorder = ClassDefineRecorder.start(Loader.class.getName(), ClassWarmup.THREAD_NAME);
        try {
            long from = ClassWarmup.epochNanosNow();
            Thread warm = new Thread(() -> new Loader().load(PLAIN), ClassWarmup.THREAD_NAME);
            warm.start();
            warm.join();
            new Loader().load(FOREIGN);
            long to = ClassWarmup.epochNanosNow();
            assertEquals(List.of(new ClassDefineRecorder.Defined(PLAIN, true), new ClassDefineRecorder.Defined(FOREIGN, false)),
                    recorder.take(from, to, 10_000L));
        } finally {
            recorder.close();
        }
    }

    /** A game loader: defines its own copy of a test class. */
    static final class Loader extends ClassLoader {
        Loader() {
            super(ClassWarmupTest.class.getClassLoader());
        }

        void load(String name) {
            byte[] bytes = ClassWarmup.classBytes(getParent(), name);
            defineClass(name, bytes, 0, bytes.length);
        }
    }
}
