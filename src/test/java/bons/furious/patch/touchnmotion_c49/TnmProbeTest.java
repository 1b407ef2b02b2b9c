/*
 * Tests how TnmProbe and TnmFrame handle ray probes. Inside an open frame, a probe built by
 * TnmProbe.context comes back as the shared INERT context, and TnmProbe.clip then answers it in
 * one of two ways: by its own walk, or by the asking level's m_45547_. Outside the frame, with a
 * null entity, or on a level class that overrides m_45547_, context builds a real ClipContext
 * instead. With the memo armed, TnmMemo keeps block states until the frame closes. Each test opens
 * the frame itself, and closed() shuts it after every test.
 */
package bons.furious.patch.touchnmotion_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TnmProbeTest {
    /**
     * Counts every m_8055_ call on any Plain level across all tests, so a test compares against
     * the count read before it starts, never against zero.
     */
    static final AtomicInteger READS = new AtomicInteger();
    /**
     * A vertical ray from y 4.5 down to y 1.5 in column x 0, z 0: it crosses the blocks at y 4, 3,
     * 2 and 1, which is why the floor walk costs four reads.
     */
    static final Vec3 FROM = new Vec3(0.5, 4.5, 0.5), TO = new Vec3(0.5, 1.5, 0.5);

    /**
     * Counts its m_8055_ reads and keeps the inherited m_45547_, which levelProblem accepts.
     */
    static final class Plain extends Level {
        @Override
        public BlockState m_8055_(BlockPos pos) {
            READS.incrementAndGet();
            return new BlockState(true);
        }
    }

    /**
     * Overrides m_45547_, which levelProblem reports as having its own clip; it returns null, so a
     * null clip result shows that this method ran.
     */
    static final class OwnClip extends Level {
        @Override
        public BlockHitResult m_45547_(ClipContext context) {
            return null;
        }
    }

    /**
     * The probe gets its level through this entity; passing null instead makes context build a
     * real ClipContext.
     */
    static Entity player(Level level) {
        return new Entity() {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
    }

    /**
     * Every probe uses the same ray, COLLIDER blocks and no fluid; only the entity and the site
     * (STRIDE or FLOOR) vary.
     */
    static ClipContext probe(Entity entity, int site) {
        return TnmProbe.context(FROM, TO, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity, site);
    }

    /**
     * Runs after each test so an open frame or armed memo cannot carry over; the floor test closes
     * the frame itself first, so this second close runs on a closed frame.
     */
    @AfterEach
    void closed() {
        TnmFrame.close();
    }

    @Test
    void aProbeInTheFrameIsWalkedDirectly() {
        Level level = new Plain();
        TnmFrame.open();
        assertSame(TnmProbe.INERT, probe(player(level), TnmProbe.STRIDE));
        long walked = TnmProbe.walked;
        // The walk must give the same key as the level's own m_45547_ for the same ray, and it
        // adds exactly one to walked.
        BlockHitResult hit = TnmProbe.clip(level);
        assertEquals(walked + 1, TnmProbe.walked);
        assertEquals(TnmProbe.key(level.m_45547_(new ClipContext(FROM, TO, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null))), TnmProbe.key(hit));
        assertEquals(HitResult.Type.MISS, hit.m_6662_());
        assertEquals(Direction.UP, hit.m_82434_());
        assertEquals(new BlockPos(0, 1, 0), hit.m_82425_());
    }

    @Test
    void aProbeAskedByAnotherLevelRunsThatLevelsClip() {
        TnmFrame.open();
        // The probe is made for one Plain level, but clip is asked by an OwnClip level, so that
        // level's m_45547_ answers (null) and shipped goes up by one.
        probe(player(new Plain()), TnmProbe.STRIDE);
        long shipped = TnmProbe.shipped;
        assertNull(TnmProbe.clip(new OwnClip()));
        assertEquals(shipped + 1, TnmProbe.shipped);
    }

    @Test
    void outsideTheFrameOrOnARefusedLevelTheRayIsBuiltAsShipped() {
        assertNotSame(TnmProbe.INERT, probe(player(new Plain()), TnmProbe.STRIDE));
        TnmFrame.open();
        assertNotSame(TnmProbe.INERT, probe(null, TnmProbe.STRIDE));
        assertNotSame(TnmProbe.INERT, probe(player(new OwnClip()), TnmProbe.STRIDE));
        assertNull(TnmProbe.levelProblem(Plain.class));
        assertEquals("not a Level", TnmProbe.levelProblem(String.class));
        assertTrue(TnmProbe.levelProblem(OwnClip.class).contains("has its own clip"));
    }

    @Test
    void floorProbesReadEachBlockOncePerFrame() {
        Level level = new Plain();
        int before = READS.get();
        TnmFrame.open();
        TnmFrame.armMemo();
        assertSame(TnmProbe.INERT, probe(player(level), TnmProbe.FLOOR));
        // Four reads for the four crossed blocks; the later lookup of y 3 must come from the memo
        // with no further read.
        TnmProbe.clip(level);
        int reads = READS.get();
        assertEquals(before + 4, reads);
        BlockState kept = TnmMemo.state(level, new BlockPos(0, 3, 0));
        assertSame(kept, TnmMemo.state(level, new BlockPos(0, 3, 0)));
        assertEquals(reads, READS.get());
        // Closing the frame drops the memo, so the next lookup reads again, exactly once, and gets
        // a new state object.
        TnmFrame.close();
        assertFalse(TnmFrame.here());
        assertNotSame(kept, TnmMemo.state(level, new BlockPos(0, 3, 0)));
        assertEquals(reads + 1, READS.get());
    }

    @Test
    void shapesAreTheSameByReferenceOrBySpace() {
        // Two full shapes count as the same; null matches only null, and an empty shape does not
        // match a full one.
        assertTrue(TnmMemo.same(Shapes.m_83144_(), Shapes.m_83144_()));
        assertTrue(TnmMemo.same(null, null));
        assertFalse(TnmMemo.same(null, Shapes.m_83144_()));
        assertFalse(TnmMemo.same(Shapes.m_83040_(), Shapes.m_83144_()));
    }
}
