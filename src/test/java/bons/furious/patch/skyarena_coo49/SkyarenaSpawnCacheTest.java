/*
 * Tests SkyarenaSpawnCache.answer, which keeps an altar's spawn position sweep in the altar's memo
 * and reuses it for calls inside a window of ticks at the same centre. Its sweep is then compared
 * with the private sweep of the lean mixin. Also covers SkyarenaSpawnScan's shadow counters, and
 * that SkyarenaAltarMaps.track leaves the maps it is given unchanged. The counters are static
 * totals, so each test reads them first and checks only the change.
 */
package bons.furious.patch.skyarena_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.mixin.skyarena_coo49.AltarSpawnScanLeanMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jrdemiurge.skyarena.block.entity.AltarBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class SkyarenaSpawnCacheTest {
    /** A flat level: solid below y 64, air above, at the time set. */
    static final class Flat extends Level {
        long time;

        @Override
        public long m_46467_() {
            return time;
        }

        @Override
        public BlockState m_8055_(BlockPos pos) {
            return new BlockState(pos.m_123342_() >= 64);
        }
    }

    /** An altar as the cache mixin makes it: radius 2, spawn distance 1, no water or air spawns. */
    static class Altar extends AltarBlockEntity implements SkyarenaCoo49MemoHolder {
        /**
         * The slot answer stores its sweep in; an altar without this interface has nowhere to keep
         * one.
         */
        Object memo;

        Altar() {
            super(BlockPos.f_121853_);
        }

        public Object bons$skyarenaCoo49Memo() {
            return memo;
        }

        public void bons$skyarenaCoo49SetMemo(Object memo) {
            this.memo = memo;
        }

        @Override
        public int getMobSpawnRadius() {
            return 2;
        }

        @Override
        public int getSpawnDistanceFromPlayer() {
            return 1;
        }
    }

    /**
     * Yields nothing, so any positions returned come from the cache's own sweep.
     */
    static final Operation<List<BlockPos>> NONE = args -> List.of();

    @Test
    void theSweepIsReusedWithinTheWindowAndMatchesTheLeanSweep() throws Exception {
        Flat level = new Flat();
        Altar altar = new Altar();
        BlockPos centre = new BlockPos(0, 64, 0);
        Player player = new Player() {
        };
        player.m_6034_(0, 64, 0);
        level.time = 100;
        long sweeps = SkyarenaSpawnCache.SWEEPS.get(), reused = SkyarenaSpawnCache.REUSED.get();
        // The first call at time 100 sweeps, giving 8 positions with the player on the centre.
        List<BlockPos> first = SkyarenaSpawnCache.answer(altar, level, centre, player, NONE);
        assertEquals(8, first.size());
        // The last tick still in the window: 100 + ticks() - 1, with ticks() taken as at least 1.
        level.time = 100 + Math.max(SkyarenaSpawnCache.ticks(), 1) - 1;
        player.m_6034_(2, 64, 0);
        // The player moved to x 2 and the count grows to 11, so within the window the stored sweep
        // is not handed back unchanged for a new player position.
        assertEquals(11, SkyarenaSpawnCache.answer(altar, level, centre, player, NONE).size());
        // One sweep and one reuse so far.
        assertEquals(List.of(sweeps + 1, reused + 1), List.of(SkyarenaSpawnCache.SWEEPS.get(), SkyarenaSpawnCache.REUSED.get()));
        // One tick past the window, then a centre one block up: each forces a new sweep, three in
        // all.
        level.time++;
        SkyarenaSpawnCache.answer(altar, level, centre, player, NONE);
        SkyarenaSpawnCache.answer(altar, level, centre.m_6630_(1), player, NONE);
        assertEquals(sweeps + 3, SkyarenaSpawnCache.SWEEPS.get());

        // The lean sweep is private. Reflection gives it the same radius 2 and distance 1 as
        // Altar, then calls it with the player back on the centre, and its result must equal the
        // first cached sweep.
        AltarSpawnScanLeanMixin lean = new AltarSpawnScanLeanMixin() {
        };
        for (String[] field : new String[][] {{"mobSpawnRadius", "2"}, {"spawnDistanceFromPlayer", "1"}}) {
            Field f = AltarSpawnScanLeanMixin.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.setInt(lean, Integer.parseInt(field[1]));
        }
        Method sweep = AltarSpawnScanLeanMixin.class.getDeclaredMethod("bons$skyarenaCoo49Sweep", Level.class, BlockPos.class, Player.class);
        sweep.setAccessible(true);
        player.m_6034_(0, 64, 0);
        assertEquals(first, sweep.invoke(lean, level, centre, player));
    }

    @Test
    void withoutAMemoOrSwitchedOffTheOriginalAnswers() {
        List<BlockPos> original = List.of(new BlockPos(9, 64, 9));
        Operation<List<BlockPos>> op = args -> original;
        Player player = new Player() {
        };
        // A plain AltarBlockEntity has no memo, so the original operation answers.
        assertEquals(original, SkyarenaSpawnCache.answer(new AltarBlockEntity(BlockPos.f_121853_), new Flat(), BlockPos.f_121853_, player, op));
        SkyarenaSpawnCache.enabled = false;
        try {
            // With enabled false even a memo holder gets the original answer; finally restores the
            // flag.
            assertEquals(original, SkyarenaSpawnCache.answer(new Altar(), new Flat(), BlockPos.f_121853_, player, op));
        } finally {
            SkyarenaSpawnCache.enabled = true;
        }
    }

    @Test
    void theShadowComparisonCountsAKeptSweepOnce() {
        long checks = SkyarenaSpawnScan.SHADOW_CHECKS.get(), mismatches = SkyarenaSpawnScan.SHADOW_MISMATCHES.get();
        // keep stores one sweep. The first compare against an empty list counts one check and one
        // mismatch; the second finds nothing kept, so each counter rises by one only.
        SkyarenaSpawnScan.keep(List.of(BlockPos.f_121853_));
        SkyarenaSpawnScan.compare(List.of());
        SkyarenaSpawnScan.compare(List.of());
        assertEquals(List.of(checks + 1, mismatches + 1), List.of(SkyarenaSpawnScan.SHADOW_CHECKS.get(), SkyarenaSpawnScan.SHADOW_MISMATCHES.get()));
    }

    @Test
    void theAltarMapsStayAsTheyAreWhateverTheSharedLayerDoes() {
        Map<Player, BlockPos> active = new HashMap<>();
        Map<Player, Long> stamps = new HashMap<>();
        active.put(new Player() {
        }, BlockPos.f_121853_);
        // track must neither drop the active entry nor add stamps.
        SkyarenaAltarMaps.track(active, stamps);
        assertEquals(1, active.size());
        assertEquals(0, stamps.size());
    }
}
