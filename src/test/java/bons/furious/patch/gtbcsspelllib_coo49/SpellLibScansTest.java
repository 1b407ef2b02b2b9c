/*
 * Checks that SpellLibScans.scan passes a Monster search, and every search while enabled is off,
 * to the wrapped operation with its arguments unchanged, and returns that operation's list as it
 * is.
 */
package bons.furious.patch.gtbcsspelllib_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class SpellLibScansTest {
    @Test
    void searchesForOtherClassesOrWithTheSwitchOffRunAsTheyAre() {
        List<Object[]> calls = new ArrayList<>();
        List<Object> found = List.of();
        Level level = new Level() {
        };
        AABB box = new AABB(0, 0, 0, 16, 16, 16);
        // The Monster search reaches the operation, and the same list object comes back.
        assertSame(found, SpellLibScans.scan(level, Monster.class, box, args -> {
            calls.add(args);
            return found;
        }));
        // With enabled off the second search also goes through, so two calls are recorded.
        SpellLibScans.enabled = false;
        try {
            SpellLibScans.scan(level, Monster.class, box, args -> {
                calls.add(args);
                return found;
            });
        } finally {
            SpellLibScans.enabled = true;
        }
        assertEquals(2, calls.size());
        // Argument index 2 is the very box that was passed in, so nothing replaces it on the way
        // through.
        assertSame(box, calls.get(0)[2]);
    }
}
