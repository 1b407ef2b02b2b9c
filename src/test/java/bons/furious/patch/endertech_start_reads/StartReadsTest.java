/*
 * Tests StartReads, which during a server start serves repeated loads of a config file from the
 * bytes read the first time. File checks and stream opening go through Operations, and open counts
 * real openings, so opens shows how often the disk was reached. Each test begins inside a start,
 * opened by handleServerAboutToStart, and ends with handleServerStopped. A posted
 * ServerStartedEvent also ends the start window.
 */
package bons.furious.patch.endertech_start_reads;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartReadsTest {
    @TempDir
    Path dir;
    File file;
    final MinecraftServer server = new MinecraftServer() {};
    final AtomicInteger opens = new AtomicInteger();
    final AtomicReference<byte[]> loaded = new AtomicReference<>();
    /**
     * Opens the real file. The IOException is rethrown unchecked because the Operation lambda
     * cannot throw checked exceptions.
     */
    final Operation<FileInputStream> open = args -> {
        opens.incrementAndGet();
        try {
            return new FileInputStream((File) args[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    };

    @BeforeEach
    void start() throws IOException {
        // The file starts as a=1, so a later rewrite to a=2 shows whether a load read the disk or
        // the kept bytes.
        file = Files.writeString(dir.resolve("endertech.cfg"), "a=1").toFile();
        ServerLifecycleHooks.handleServerAboutToStart(server);
    }

    @AfterEach
    void stop() {
        ServerLifecycleHooks.handleServerStopped(server);
    }

    /** One load as the mixin runs it: the checks, then the read of the stream. */
    void load() {
        // The lambda plays the wrapped original load: it runs the checks and reads the stream, as
        // the mixin does inside one load.
        StartReads.load(file, args -> {
            assertTrue(StartReads.exists(file, a -> file.exists()));
            assertTrue(StartReads.canRead(file, a -> file.canRead()));
            try (FileInputStream in = StartReads.open(file, open)) {
                loaded.set(in.readAllBytes());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return null;
        });
    }

    @Test
    void repeatedLoadsDuringAStartReadTheFileOnce() throws IOException {
        load();
        // The disk changes, but the second load still sees a=1 and opens stays 1.
        Files.writeString(file.toPath(), "a=2");
        load();
        assertEquals(1, opens.get());
        assertArrayEquals("a=1".getBytes(), loaded.get());
        // After the started event the next load opens the file again, so opens becomes 2 and it
        // sees a=2.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        load();
        assertEquals(2, opens.get(), "after the start the disk is read");
        assertArrayEquals("a=2".getBytes(), loaded.get());
    }

    @Test
    void aSaveOrAFailedLoadForgetsTheFile() {
        load();
        // saved drops the kept bytes, so the next load reads the disk.
        StartReads.saved(file);
        load();
        assertEquals(2, opens.get());
        // A load whose body throws passes the exception on and forgets the file, so the following
        // load opens it again, making 3.
        assertThrows(IllegalStateException.class, () -> StartReads.load(file, args -> {
            throw new IllegalStateException("bad config");
        }));
        load();
        assertEquals(3, opens.get());
    }

    @Test
    void outsideAServerStartEveryCallReachesTheDisk() {
        // Stopping first leaves no start in progress, so both loads open the file and mkdirs
        // returns the original's false.
        ServerLifecycleHooks.handleServerStopped(server);
        load();
        load();
        assertEquals(2, opens.get());
        assertFalse(StartReads.mkdirs(dir.toFile(), args -> false));
    }
}
