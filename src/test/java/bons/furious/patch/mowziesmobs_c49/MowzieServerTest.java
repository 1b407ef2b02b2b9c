/*
 * Tests two server hooks: LeaderCache.keeps, which decides whether a follower may go on using a
 * cached leader entity, and ChamberColumns.column, which memoises noise columns in a LocalRef
 * during a chamber attempt. The at helper gives a new living entity, through m_20011_, an AABB
 * from x to x + 1, so the gap between two entities can be set by x alone.
 */
package bons.furious.patch.mowziesmobs_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class MowzieServerTest {
    static LivingEntity at(double x) {
        LivingEntity entity = new LivingEntity() {
        };
        entity.m_20011_(new AABB(x, 0, 0, x + 1, 2, 1));
        return entity;
    }

    @Test
    void aFollowerKeepsANearLeaderWithItsId() {
        LivingEntity follower = at(0), leader = at(20);
        Optional<UUID> id = Optional.of(leader.m_20148_());
        // Follower at x 0, leader at x 20 with a matching id: kept. Moved to x 40 it is dropped,
        // so the allowed distance lies between those two gaps.
        assertTrue(LeaderCache.keeps(follower, id, leader));
        assertFalse(LeaderCache.keeps(follower, id, at(40)));
        // A different id, an empty id or a null leader each make keeps answer false.
        assertFalse(LeaderCache.keeps(follower, Optional.of(UUID.randomUUID()), leader));
        assertFalse(LeaderCache.keeps(follower, Optional.empty(), leader));
        assertFalse(LeaderCache.keeps(follower, id, null));
        // Once m_146870_ is called on the leader, keeps rejects it despite the right id and
        // distance.
        leader.m_146870_();
        assertFalse(LeaderCache.keeps(follower, id, leader));
    }

    @Test
    void aChamberAttemptComputesEachColumnOnce() {
        ChunkGenerator generator = new ChunkGenerator(null) {
        }, other = new ChunkGenerator(null) {
        };
        LevelHeightAccessor height = new LevelHeightAccessor() {
            @Override
            public int m_141937_() {
                return -64;
            }

            @Override
            public int m_151558_() {
                return 320;
            }
        };
        List<String> computed = new ArrayList<>();
        // The original records each x,z pair it is asked for and returns a new NoiseColumn built
        // with -64 and null.
        Operation<NoiseColumn> base = args -> {
            computed.add(args[1] + "," + args[2]);
            return new NoiseColumn(-64, null);
        };
        LocalRef<ChamberColumns.Memo> memo = TestSupport.localRef();
        NoiseColumn column = ChamberColumns.column(generator, 1, -1, height, null, base, memo);
        // A repeat call with the same generator and coordinates returns the same object from the
        // memo without running the original.
        assertSame(column, ChamberColumns.column(generator, 1, -1, height, null, base, memo));
        // -1,-1 is a column of its own, and another generator's columns are not kept
        ChamberColumns.column(generator, -1, -1, height, null, base, memo);
        // Both calls on the other generator reach the original, since the memo keeps one
        // generator's columns; the log thus ends with 1,-1 twice, and the memo holds only the
        // first generator's two columns.
        ChamberColumns.column(other, 1, -1, height, null, base, memo);
        ChamberColumns.column(other, 1, -1, height, null, base, memo);
        assertEquals(List.of("1,-1", "-1,-1", "1,-1", "1,-1"), computed);
        assertEquals(2, memo.get().columns.size());
    }
}
