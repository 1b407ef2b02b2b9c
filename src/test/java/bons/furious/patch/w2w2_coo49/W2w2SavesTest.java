/*
 * Checks W2w2Saves, which defers save calls made on the client thread with a world present and
 * runs them at the end of the client tick. Each store is saved once, in first-request order, and
 * unloading a client level also flushes the queue. A save is an Operation whose first argument is
 * the store; the test's save records that argument into saved. Minecraft is constructed before
 * each test so this thread counts as the client thread, and flush runs after each test so no
 * queued save reaches the next one.
 */
package bons.furious.patch.w2w2_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class W2w2SavesTest {
    final List<Object> saved = new ArrayList<>();
    /**
     * Records args[0], the store, so assertions can check which stores were written and in what
     * order.
     */
    final Operation<Void> save = args -> {
        saved.add(args[0]);
        return null;
    };

    @BeforeEach
    void clientThread() {
        new Minecraft(); // the client runs on this thread
    }

    @AfterEach
    void empty() {
        W2w2Saves.flush();
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }

    @Test
    void savesOfATickAreWrittenOncePerStoreAtItsEnd() {
        Object settings = new Object(), other = new Object(), world = new ClientLevel();
        assertTrue(W2w2Saves.defer(settings, world, save));
        // Deferring the same store twice queues it once.
        assertTrue(W2w2Saves.defer(settings, world, save));
        assertTrue(W2w2Saves.defer(other, world, save));
        assertEquals(List.of(), saved);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        // The START phase writes nothing; only END empties the queue.
        assertEquals(2, W2w2Saves.pending());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        assertEquals(List.of(settings, other), saved);
        assertEquals(0, W2w2Saves.pending());
    }

    @Test
    void aSaveWithoutAWorldOrOffTheClientThreadRunsAtOnce() throws Exception {
        // No world: defer returns false and the caller must save at once.
        assertFalse(W2w2Saves.defer(new Object(), null, save));
        // The same call from a pool thread is refused because it is off the client thread.
        assertFalse(CompletableFuture.supplyAsync(() -> W2w2Saves.defer(new Object(), new ClientLevel(), save)).get());
        W2w2Saves.enabled = false;
        try {
            assertFalse(W2w2Saves.defer(new Object(), new ClientLevel(), save));
        } finally {
            W2w2Saves.enabled = true;
        }
        assertEquals(0, W2w2Saves.pending());
    }

    @Test
    void onlyAClientLevelUnloadFlushes() {
        Object settings = new Object();
        W2w2Saves.defer(settings, new ClientLevel(), save);
        // A plain Level unload leaves the queue alone; only the ClientLevel unload after it runs
        // the save.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(new Level() {
        }));
        assertEquals(1, W2w2Saves.pending());
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(new ClientLevel()));
        assertEquals(List.of(settings), saved);
    }

    @Test
    void aFailedSaveLetsTheOthersRunAndOnlyANonIoFailureIsRethrown() {
        IllegalStateException broken = new IllegalStateException("broken");
        World world = new World();
        // A World that is neither null nor a ClientLevel is enough to defer, as the throw coming
        // out of flush shows.
        W2w2Saves.defer("io", world, args -> {
            throw sneaky(new IOException("disk"));
        });
        W2w2Saves.defer("broken", world, args -> {
            throw broken;
        });
        W2w2Saves.defer("fine", world, save);
        // All three saves run: the IOException is swallowed, "fine" is written, and the
        // IllegalStateException is rethrown after the queue is emptied.
        assertSame(broken, assertThrows(IllegalStateException.class, W2w2Saves::flush));
        assertEquals(List.of("fine"), saved);
        assertEquals(0, W2w2Saves.pending());
    }

    static final class World {
    }
}
