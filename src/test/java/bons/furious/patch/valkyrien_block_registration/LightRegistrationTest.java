/*
 * Tests that without ModernFix, LightRegistration.isSolid and collisionShape answer from the
 * wrapped original calls, passing the state through as the first argument and the position as the
 * third.
 */
package bons.furious.patch.valkyrien_block_registration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.junit.jupiter.api.Test;

class LightRegistrationTest {
    @Test
    void withoutModernFixBothAnswersComeFromTheOriginalCalls() {
        BlockState state = new BlockState(false);
        AtomicInteger calls = new AtomicInteger();
        assertTrue(LightRegistration.isSolid(state, args -> {
            calls.incrementAndGet();
            assertSame(state, args[0]);
            return true;
        }));
        VoxelShape shape = Shapes.m_83040_();
        assertSame(shape, LightRegistration.collisionShape(state, EmptyBlockGetter.INSTANCE, BlockPos.f_121853_, args -> {
            calls.incrementAndGet();
            assertSame(BlockPos.f_121853_, args[2]);
            return shape;
        }));
        // Two calls show that each original ran exactly once and that its result was returned
        // unchanged.
        assertEquals(2, calls.get());
    }
}
