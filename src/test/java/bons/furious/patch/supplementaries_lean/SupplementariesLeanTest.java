/*
 * Tests SkullWatch and SignInkSync. On a server level with the chunk columns along the ray loaded,
 * SkullWatch can answer a player's pick ray without walking it when the ray cannot reach the given
 * block position. SignInkSync.skip must say false for null, for sign block entities and for block
 * entities on client levels. CHUNKS and SERVER make a server level loaded everywhere except column
 * x = 5, and lookingEast gives a ray along +x.
 */
package bons.furious.patch.supplementaries_lean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SupplementariesLeanTest {
    /** Chunks loaded everywhere except in column x = 5. */
    static final ChunkSource CHUNKS = new ChunkSource() {
        @Override
        public LevelChunk m_7131_(int x, int z) {
            return x == 5 ? null : new LevelChunk(new ChunkPos(x, z));
        }
    };
    /**
     * Level(false) is the server case here; the Level(true) instances below are the client case.
     */
    static final Level SERVER = new Level(false) {
        @Override
        public ChunkSource m_7726_() {
            return CHUNKS;
        }
    };

    /** A player at (0.5, 64, 0.5) with eyes at 65.5, looking along +x. */
    static Player lookingEast() {
        Player player = new Player() {
        };
        player.m_19890_(0.5, 64.0, 0.5, -90.0F, 0.0F);
        player.f_19854_ = 0.5;
        player.f_19855_ = 64.0;
        player.f_19856_ = 0.5;
        player.m_20011_(new AABB(0.2, 64.0, 0.2, 0.8, 65.5, 0.8));
        return player;
    }

    @Test
    void aRayThatCannotReachTheSkullIsNotWalked() {
        AtomicInteger walks = new AtomicInteger();
        Operation<HitResult> walk = args -> {
            walks.incrementAndGet();
            return null;
        };
        // A reach of 64 from the eye at (0.5, 65.5, 0.5) going east ends near x = 64.5, so the
        // answered miss is block (64, 65, 0). Position (10, 30, 0) lies far below the ray, so walk
        // is never called.
        HitResult miss = SkullWatch.pick(lookingEast(), 64.0, 1.0F, false, walk, SERVER, new BlockPos(10, 30, 0));
        assertEquals(0, walks.get());
        assertEquals(new BlockPos(64, 65, 0), ((BlockHitResult) miss).m_82425_());

        // A skull on the ray, another reach, or a client level: the real ray.
        SkullWatch.pick(lookingEast(), 64.0, 1.0F, false, walk, SERVER, new BlockPos(10, 65, 0));
        SkullWatch.pick(lookingEast(), 20.0, 1.0F, false, walk, SERVER, new BlockPos(10, 30, 0));
        SkullWatch.pick(lookingEast(), 64.0, 1.0F, false, walk, new Level(true) {
        }, new BlockPos(10, 30, 0));
        // Each of the three calls walked the ray once, taking the count from 0 to 3.
        assertEquals(3, walks.get());
    }

    @Test
    void theSegmentAndColumnTestsStayOnTheSafeSide() {
        // Worked cases for mayTouchCell. A segment at y = 64 touches cell (10, 64, 0) and misses
        // cell (10, 66, 0) two blocks above. A segment along y = 65, z = 0 lies on the edge of
        // cell (10, 64, -1) and still counts.
        assertTrue(SkullWatch.mayTouchCell(new Vec3(0, 64, 0), new Vec3(64, 64, 0), new BlockPos(10, 64, 0)));
        assertFalse(SkullWatch.mayTouchCell(new Vec3(0, 64, 0), new Vec3(64, 64, 0), new BlockPos(10, 66, 0)));
        // A ray along the cell's edge still counts.
        assertTrue(SkullWatch.mayTouchCell(new Vec3(0, 65, 0), new Vec3(64, 65, 0), new BlockPos(10, 64, -1)));
        // From x 0.5 to 30, the ray stays in chunk columns 0 and 1. Going to x 90 it reaches
        // column 5, which CHUNKS leaves unloaded.
        assertTrue(SkullWatch.columnsLoaded(CHUNKS, new Vec3(0.5, 64, 0.5), new Vec3(30, 64, 0.5)));
        assertFalse(SkullWatch.columnsLoaded(CHUNKS, new Vec3(0.5, 64, 0.5), new Vec3(90, 64, 0.5)));
    }

    @Test
    void inkSyncIsKeptForSignsClientLevelsAndNothing() {
        // Ink sync is kept, meaning skip is false, for null, for a sign block entity, and for a
        // block entity whose level is a client level.
        assertFalse(SignInkSync.skip(null));
        assertFalse(SignInkSync.skip(new SignBlockEntity(BlockPos.f_121853_, null)));
        BlockEntity onClient = new BlockEntity(null, BlockPos.f_121853_, null) {
        };
        onClient.m_142339_(new Level(true) {
        });
        assertFalse(SignInkSync.skip(onClient));
    }
}
