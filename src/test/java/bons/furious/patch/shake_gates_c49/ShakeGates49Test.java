/*
 * Tests ShakeGates49, which spares two Saint's Dragons searches when a level's entity-class counts
 * show none of the classes they look for. TestSupport sets up counting for minecraft and
 * saintsdragons classes before all tests and resets it afterwards, and countedLevel gives a level
 * whose counts are empty. scanShakesScreen walks the sections for a class it cannot rule out and
 * for a ClientLevel. renderList returns an empty list without calling the entity operation.
 */
package bons.furious.patch.shake_gates_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.TestSupport;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ShakeGates49Test {
    static final AABB BOX = new AABB(0, 0, 0, 32, 32, 32);

    /** The layer counts Saint's Dragons' classes with it loaded (the group's entity_classes.json). */
    @BeforeAll
    static void loaded() throws Exception {
        // Counting is set for classes from these namespaces, and the call with no arguments in
        // unloaded resets it for other test classes.
        TestSupport.countEntityClassesOf("minecraft", "saintsdragons");
    }

    @AfterAll
    static void unloaded() throws Exception {
        TestSupport.countEntityClassesOf();
    }

    @Test
    void theCameraShakeSearchWalksNoSectionsWhileTheLevelHoldsNoShaker() {
        Level empty = TestSupport.countedLevel();
        List<Boolean> leftOut = new ArrayList<>();
        List<Object> found = List.of();
        // Mob on an empty counted level is left out and the given list is returned; Monster and a
        // ClientLevel are walked, which records true, false, false.
        assertSame(found, ShakeGates49.scanShakesScreen(empty, Mob.class, BOX, null, TestSupport.walkProbe(leftOut, found)));
        ShakeGates49.scanShakesScreen(empty, Monster.class, BOX, null, TestSupport.walkProbe(leftOut, found));
        ShakeGates49.scanShakesScreen(new ClientLevel(), Mob.class, BOX, null, TestSupport.walkProbe(leftOut, found));
        assertEquals(List.of(true, false, false), leftOut);
    }

    @Test
    void theSkyfallLoopSeesNoEntitiesWhileTheLevelHoldsNoIgnivorus() {
        int[] calls = {0};
        List<Object> all = List.of(new Object());
        Operation<Iterable> entities = args -> {
            calls[0]++;
            return all;
        };
        // An empty counted level gets an empty list, and the operation is never called.
        assertEquals(List.of(), ShakeGates49.renderList(TestSupport.countedLevel(), entities));
        assertEquals(0, calls[0]);
        // A ClientLevel gets the operation's own list, which is the first call.
        assertSame(all, ShakeGates49.renderList(new ClientLevel(), entities));
        // With the switch off, the operation runs even on an empty counted level, which makes the
        // second call.
        ShakeGates49.saintsdragonsSkyfall = false;
        try {
            assertSame(all, ShakeGates49.renderList(TestSupport.countedLevel(), entities));
        } finally {
            ShakeGates49.saintsdragonsSkyfall = true;
        }
        assertEquals(2, calls[0]);
    }
}
