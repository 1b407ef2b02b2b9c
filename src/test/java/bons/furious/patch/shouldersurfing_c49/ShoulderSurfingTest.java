/*
 * Tests three Shoulder Surfing helpers. CameraSweep.plan returns the camera offset without tracing
 * when no block near it can be hit, and returns null when one can; clip then traces only toward a
 * block and otherwise answers a miss. CrosshairPickSkip.skip lets the crosshair pick be skipped
 * only while shoulder surfing with the stock ObjectPicker and no indicator. PatternMemo.compile
 * caches both compiled patterns and the exception from a bad expression.
 */
package bons.furious.patch.shouldersurfing_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing;
import com.github.exopandora.shouldersurfing.api.client.world.phys.BlockCollisionPredicate;
import com.github.exopandora.shouldersurfing.api.client.world.phys.IObjectPicker;
import com.github.exopandora.shouldersurfing.client.world.phys.ObjectPicker;

import java.util.regex.PatternSyntaxException;

import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;

class ShoulderSurfingTest {
    /**
     * Builds an IShoulderSurfing whose only varying answers are the surfing flag and the picker;
     * aiming is always false.
     */
    static IShoulderSurfing surfing(boolean shoulderSurfing, IObjectPicker picker) {
        return new IShoulderSurfing() {
            public boolean isShoulderSurfing() { return shoulderSurfing; }
            public boolean isAiming() { return false; }
            public IObjectPicker getObjectPicker() { return picker; }
        };
    }

    /** A level of air with, where given, one solid block. */
    static BlockGetter level(BlockPos solid) {
        Block stone = new Block() {
            @Override
            public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
                return Shapes.m_83144_();
            }
        };
        BlockState air = new BlockState(new Block(), true), rock = new BlockState(stone, false);
        return new BlockGetter() {
            @Override
            public BlockState m_8055_(BlockPos pos) {
                // Compares the coordinates one by one, so any BlockPos with the same x, y and z
                // gets the stone, and every other position is air.
                return solid != null && pos.m_123341_() == solid.m_123341_() && pos.m_123342_() == solid.m_123342_()
                        && pos.m_123343_() == solid.m_123343_() ? rock : air;
            }
        };
    }

    @Test
    void theCameraOffsetIsAnsweredWithoutTracesWhereNoBlockCanBeHitAndOnlyTracesNearABlockRun() {
        // Only states for which m_60795_ holds pass the predicate.
        BlockCollisionPredicate passes = (state, level, pos) -> state.m_60795_();
        Entity player = new Entity() {};
        Vec3 offset = new Vec3(0.0, 0.5, -4.0);
        // The static current instance is set for the test and cleared in the finally so later
        // tests see none.
        IShoulderSurfing.Instance.current = surfing(true, new ObjectPicker());
        try {
            // In open air the offset comes back unchanged, with y 0.5 and z -4.
            Vec3 answer = CameraSweep.plan(new Camera(), player, level(null), offset, passes);
            assertEquals(0.5, answer.m_7098_());
            assertEquals(-4.0, answer.m_7094_());

            BlockGetter walled = level(new BlockPos(2, 0, 0));
            // A stone at (2, 0, 0) could be hit, so plan gives null and leaves the work to clip.
            assertNull(CameraSweep.plan(new Camera(), player, walled, offset, passes));
            int[] traces = {0};
            IObjectPicker picker = (level, context, predicate) -> {
                traces[0]++;
                return new BlockHitResult(context.m_45693_());
            };
            // The ray toward +x at height 0.5 passes through the stone and runs the picker once,
            // while the ray toward -x has nothing to hit and returns a MISS without any trace.
            CameraSweep.clip(picker, walled, new ClipContext(new Vec3(0, 0.5, 0), new Vec3(4, 0.5, 0)), passes);
            BlockHitResult skipped = CameraSweep.clip(picker, walled, new ClipContext(new Vec3(0, 0.5, 0), new Vec3(-4, 0.5, 0)), passes);
            assertEquals(1, traces[0]);
            assertEquals(HitResult.Type.MISS, skipped.m_6662_());
        } finally {
            IShoulderSurfing.Instance.current = null;
        }
    }

    @Test
    void theCrosshairPickIsSkippedOnlyWhileShoulderSurfingWithTheStockPickerAndNoIndicator() {
        // Only this first case skips; an indicator, surfing turned off or a custom picker each
        // keep the pick.
        assertTrue(CrosshairPickSkip.skip(surfing(true, new ObjectPicker()), false));
        assertFalse(CrosshairPickSkip.skip(surfing(true, new ObjectPicker()), true));
        assertFalse(CrosshairPickSkip.skip(surfing(false, new ObjectPicker()), false));
        assertFalse(CrosshairPickSkip.skip(surfing(true, (level, context, predicate) -> null), false));
    }

    @Test
    void anExpressionIsCompiledOnceAndItsSyntaxErrorRemembered() {
        // The same expression yields the same Pattern object.
        assertSame(PatternMemo.compile("minecraft:.*_bow"), PatternMemo.compile("minecraft:.*_bow"));
        PatternSyntaxException first = assertThrows(PatternSyntaxException.class, () -> PatternMemo.compile("(bow"));
        // The same exception instance is thrown again, so a bad expression is compiled only once.
        assertSame(first, assertThrows(PatternSyntaxException.class, () -> PatternMemo.compile("(bow")));
    }
}
