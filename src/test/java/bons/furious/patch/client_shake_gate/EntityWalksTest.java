/*
 * Checks that EntityWalks.markUnused records a level and entity class only once, and that leaveOut
 * then answers true for exactly one later walk over that level with a type test of that class. A
 * second mark, a walk over a wider class, a walk over another level and a repeat walk all get
 * false.
 */
package bons.furious.patch.client_shake_gate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.junit.jupiter.api.Test;

class EntityWalksTest {
    @Test
    void anUnusedMarkLeavesOutTheFirstWalkOfItsLevelAndClassOnly() {
        Level level = new Level() {
        };
        Level other = new Level() {
        };
        EntityTypeTest<Entity, Mob> mobs = () -> Mob.class;
        EntityTypeTest<Entity, Entity> entities = () -> Entity.class;

        assertTrue(EntityWalks.markUnused("test", level, Mob.class));
        try {
            assertFalse(EntityWalks.markUnused("test", level, Mob.class));
            assertFalse(EntityWalks.leaveOut(level, entities));
            assertFalse(EntityWalks.leaveOut(other, mobs));
            assertTrue(EntityWalks.leaveOut(level, mobs));
            assertFalse(EntityWalks.leaveOut(level, mobs));
        } finally {
            // unmark runs in finally because the mark is static, so a failed assertion must not
            // leave it set for later tests.
            EntityWalks.unmark();
        }
    }
}
