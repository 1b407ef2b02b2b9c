/*
 * Tests OutlineEdges and OutlineStyle. forAllEdges takes a shape, a Recorder and the wrapped edge
 * walk; it keeps the edges of the shape walked last and replays them into the recorder when that
 * shape is drawn again, so WALKS counts only real walks. unknownMixin scans merged member lists
 * built by TestSupport.merged and reports a member contributed from outside the known mixin set,
 * which keeps the memo off. OutlineStyle.recolour keeps the recoloured style for a style and
 * colour pair.
 */
package bons.furious.patch.vanilla_outline_memos;

import static bons.furious.TestSupport.merged;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Style;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.ArrayVoxelShape;
import net.minecraft.world.phys.shapes.CubeVoxelShape;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;

class OutlineMemosTest {
    /**
     * Static and shared by the tests, so each test sets it to 0 before counting.
     */
    private static final AtomicInteger WALKS = new AtomicInteger();
    /**
     * Counts the walk, then calls m_83224_ on the shape in args[0] with the consumer in args[1].
     */
    private static final Operation<Void> WALK = args -> {
        WALKS.incrementAndGet();
        ((VoxelShape) args[0]).m_83224_((Shapes.DoubleLineConsumer) args[1]);
        return null;
    };

    /**
     * A fresh Recorder per draw, so a replay is checked by content rather than by sharing.
     */
    private static OutlineEdges.Recorder draw(VoxelShape shape, Operation<Void> walk) {
        OutlineEdges.Recorder drawn = new OutlineEdges.Recorder();
        OutlineEdges.forAllEdges(shape, drawn, walk);
        return drawn;
    }

    @Test
    void theOutlineReplaysTheEdgesOfTheShapeDrawnLast() {
        VoxelShape shape = new CubeVoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
        WALKS.set(0);
        double[] first = draw(shape, WALK).toArray();
        double[] second = draw(shape, WALK).toArray();
        // The second draw of the same shape is replayed, not walked.
        assertEquals(1, WALKS.get());
        // A cube has 12 edges, each recorded as six doubles for its two end points: 12 × 6 = 72.
        assertEquals(12 * 6, first.length);
        assertArrayEquals(first, second);

        // Only the last shape is remembered, so a different shape is walked again.
        draw(new CubeVoxelShape(List.of(new AABB(0, 0, 0, 1, 0.5, 1))), WALK);
        assertEquals(2, WALKS.get(), "another shape is walked again");
    }

    @Test
    void unknownShapeClassesAreWalkedEveryTimeAndAFailedWalkStillDrawsWhatItFound() {
        // An anonymous subclass is not a known shape class, so it is walked on every draw.
        VoxelShape plain = new ArrayVoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1))) {
        };
        WALKS.set(0);
        draw(plain, WALK);
        draw(plain, WALK);
        assertEquals(2, WALKS.get());

        VoxelShape shape = new CubeVoxelShape(List.of(new AABB(0, 0, 0, 2, 2, 2)));
        OutlineEdges.Recorder drawn = new OutlineEdges.Recorder();
        // The walk delivers one edge and then throws: the exception propagates, and the recorder
        // still holds that edge's 6 numbers.
        assertThrows(IllegalStateException.class, () -> OutlineEdges.forAllEdges(shape, drawn, args -> {
            ((Shapes.DoubleLineConsumer) args[1]).m_83161_(0, 0, 0, 2, 0, 0);
            throw new IllegalStateException("walk failed");
        }));
        assertEquals(6, drawn.size);
    }

    @Test
    void onlyMixinsOutsideTheKnownSetKeepTheEdgeMemoOff() {
        // No merged members means nothing unknown.
        assertNull(OutlineEdges.unknownMixin());
        // A member merged from the project's own VoxelShapeClipBoxesMixin is known and not
        // reported.
        assertNull(OutlineEdges.unknownMixin(merged("redirect$zza000$bons$keptBoxes",
                "bons.furious.mixin.vanilla_lookup_loops.VoxelShapeClipBoxesMixin")));
        // An outside mixin is reported as "mixin class -> target class.member".
        assertEquals("other.mod.mixin.VoxelShapeMixin -> merged.Target.handler$zzb000$other$edges",
                OutlineEdges.unknownMixin(merged("handler$zzb000$other$edges", "other.mod.mixin.VoxelShapeMixin")));
    }

    @Test
    void outlinedTextReusesTheRecolouredStyleOfTheSameStyleAndColour() {
        AtomicInteger calls = new AtomicInteger();
        // Counts calls and applies m_178520_ with the colour from args[1].
        Operation<Style> withColor = args -> {
            calls.incrementAndGet();
            return ((Style) args[0]).m_178520_((int) args[1]);
        };
        Style first = OutlineStyle.recolour(Style.f_131099_, 0xFF0000, withColor);
        // The same style and colour give back the same kept object, after a single call.
        assertSame(first, OutlineStyle.recolour(Style.f_131099_, 0xFF0000, withColor));
        assertEquals(1, calls.get());
        assertEquals(0xFF0000, first.m_131135_().m_131265_());

        // A different colour is recoloured again and yields a different style.
        Style blue = OutlineStyle.recolour(Style.f_131099_, 0x0000FF, withColor);
        assertNotSame(first, blue);
        assertEquals(2, calls.get(), "another colour is recoloured again");
    }
}
