package bons.furious.patch.tome_of_wonders_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class TowSchoolsTest {
    @Test
    void naturalSchoolsAreCappedAndNeverRaised() {
        assertEquals(24, TowSchools.cap(30));
        assertEquals(10, TowSchools.cap(10));
        TowSchools.capEnabled = false;
        try {
            assertEquals(30, TowSchools.cap(30));
        } finally {
            TowSchools.capEnabled = true;
        }
    }

    @Test
    void aSchoolAddedOffTheServerThreadJoinsOnIt() throws Exception {
        AtomicReference<MinecraftServer> server = new AtomicReference<>();
        Thread main = new Thread(() -> server.set(new MinecraftServer() {
        }));
        main.start();
        main.join();
        ServerLevel level = new ServerLevel(server.get());
        AtomicInteger adds = new AtomicInteger();
        Operation<Boolean> add = args -> adds.incrementAndGet() > 5;
        long handed = TowSchools.HANDED_OVER.get();

        assertTrue(TowSchools.add(level, null, add));
        assertEquals(0, adds.get());
        assertEquals(handed + 1, TowSchools.HANDED_OVER.get());
        server.get().m_18699_();
        assertEquals(1, adds.get());
    }

    @Test
    void onTheServerThreadOrAnotherLevelTheAddRunsInPlace() {
        AtomicInteger adds = new AtomicInteger();
        Operation<Boolean> add = args -> adds.incrementAndGet() > 5;
        assertFalse(TowSchools.add(new ServerLevel(new MinecraftServer() {
        }), null, add));
        assertFalse(TowSchools.add(new Level() {
        }, null, add));
        assertEquals(2, adds.get());
    }
}
