/*
 * Tests two fowlplay mixins. The air-target search refuses a target in an unloaded chunk, and the
 * flocking heading adds the centring, alignment and separation terms. Bird fixes a position and
 * velocity on the x axis and a random source that always returns 0.5, so results do not vary
 * between runs.
 */
package bons.furious.patch.fowlplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import aqario.fowlplay.common.entity.FlyingBirdEntity;
import aqario.fowlplay.common.util.CylindricalRadius;

import bons.furious.mixin.fowlplay.GuidedFlockingMixin;
import bons.furious.mixin.fowlplay.TargetingUtilMixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FowlPlayTest {
    /** A bird on a server level whose random draws are all one half. */
    static final class Bird extends FlyingBirdEntity {
        final Level level = new ServerLevel();

        Bird(double x, double vx) {
            // Places the bird at (x, 0, 0) and sets its velocity to (vx, 0, 0).
            m_146884_(new Vec3(x, 0, 0));
            m_20256_(new Vec3(vx, 0, 0));
        }

        @Override
        public Level m_9236_() {
            return level;
        }

        @Override
        public RandomSource m_217043_() {
            // Overrides the double draw to return 0.5, so any random offset is fixed.
            return new net.minecraft.world.level.levelgen.SingleThreadedRandomSource(0) {
                @Override
                public double m_188500_() {
                    return 0.5;
                }
            };
        }
    }

    @Test
    void anAirTargetInAnUnloadedChunkIsRefused() {
        // A fresh server level has no chunk loaded at (100, 70, 100), so no air target is
        // returned.
        assertNull(TargetingUtilMixin.tryFindAir(new Bird(0, 0), new CylindricalRadius(8), new BlockPos(100, 70, 100)));
    }

    @Test
    void theHeadingSumsCentringAlignmentAndSeparation() throws Exception {
        GuidedFlockingMixin flocking = new GuidedFlockingMixin() {
        };
        // All three weights are 1, so the heading is the plain sum of the three terms.
        flocking.coherence = 1;
        flocking.alignment = 1;
        flocking.separation = 1;
        flocking.separationRange = 3;
        // nearbyBirds and getHeading are private, so reflection sets the neighbours and calls the
        // method.
        Field birds = GuidedFlockingMixin.class.getDeclaredField("nearbyBirds");
        birds.setAccessible(true);
        birds.set(flocking, List.<AgeableMob>of(new Bird(2, 1), new Bird(4, 1)));
        Method heading = GuidedFlockingMixin.class.getDeclaredMethod("getHeading", FlyingBirdEntity.class);
        heading.setAccessible(true);
        // Along x, the terms are 3 for centring, 1 for alignment and -2 for separation, which sum
        // to 2. No term has a y part.
        Vec3 result = (Vec3) heading.invoke(flocking, new Bird(0, 0));
        // centre 3 away, mean velocity 1, only the bird 2 away pushes back by 2
        assertEquals(2.0, result.f_82479_, 1e-9);
        assertEquals(0.0, result.f_82480_, 1e-9);
    }
}
