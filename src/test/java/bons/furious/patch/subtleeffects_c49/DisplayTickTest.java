/*
 * Tests two helpers for block display ticks. DisplayTickPlan.capture stores a state sampled at one
 * level and position, reuse hands it back once for exactly that pair, and noGeyser reports whether
 * the block at a position belongs to no GeyserType. DisplayTickStateCache takes a state through
 * state() and answers noSpecial from a per-state memo until invalidate clears it. The stored plan
 * and memo are static.
 */
package bons.furious.patch.subtleeffects_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import einstein.subtle_effects.ticking.tickers.geyser.GeyserType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class DisplayTickTest {
    /**
     * A client level whose m_8055_ returns the same state for every position, so noGeyser sees
     * that state wherever it looks.
     */
    static final class Holding extends ClientLevel {
        final BlockState state;

        Holding(BlockState state) {
            this.state = state;
        }

        @Override
        public BlockState m_8055_(BlockPos pos) {
            return state;
        }
    }

    @Test
    void theSampledStateServesTheHandlersOneReadAtThatPosition() {
        ClientLevel level = new ClientLevel();
        BlockState state = new BlockState(false);
        BlockPos pos = new BlockPos(1, 2, 3);
        DisplayTickPlan.capture(level, pos, state);
        assertNull(DisplayTickPlan.reuse(level, new BlockPos(1, 2, 4)));
        assertNull(DisplayTickPlan.reuse(new ClientLevel(), pos));
        assertSame(state, DisplayTickPlan.reuse(level, pos));
        // reuse matches only the same level object and the same position, and it empties the slot
        // on a hit, so this second call gets null.
        assertNull(DisplayTickPlan.reuse(level, pos));
    }

    @Test
    void geyserChecksAreSkippedOnlyWhereNoGeyserTypeCanForm() {
        Block vent = new Block(), stone = new Block();
        // The GeyserType is built only for its block list, which holds vent, and no reference to
        // it is kept. noGeyser then treats vent as a possible geyser and stone as not.
        new GeyserType(() -> List.of(vent));
        BlockPos pos = new BlockPos(0, 0, 0);
        assertTrue(DisplayTickPlan.noGeyser(new Holding(new BlockState(stone)), pos));
        assertFalse(DisplayTickPlan.noGeyser(new Holding(new BlockState(vent)), pos));
    }

    @Test
    void statesThatMatchNoSpecialEffectSkipTheWalkUntilTheTickersAreMadeAgain() {
        AtomicInteger tests = new AtomicInteger();
        BlockState plain = new BlockState(false), special = new BlockState(true);
        // The predicate counts each time it is evaluated and matches only special, so the count
        // shows when the effect walk really consulted it.
        Predicate<BlockState> isSpecial = s -> tests.incrementAndGet() > 0 && s == special;
        Map<Predicate<BlockState>, Object> effects = Map.of(isSpecial, "effect");

        DisplayTickStateCache.state(plain);
        assertTrue(DisplayTickStateCache.noSpecial(effects));
        DisplayTickStateCache.state(plain);
        assertTrue(DisplayTickStateCache.noSpecial(effects));
        DisplayTickStateCache.state(special);
        assertFalse(DisplayTickStateCache.noSpecial(effects));
        // Without a handed-over state, and once per hand-over, the walk runs.
        assertFalse(DisplayTickStateCache.noSpecial(effects));
        // Two evaluations so far: plain once, with the second plain answered from the memo, and
        // special once. The call with no state handed over returns false without evaluating
        // anything.
        assertEquals(2, tests.get());
        DisplayTickStateCache.invalidate();
        DisplayTickStateCache.state(plain);
        DisplayTickStateCache.noSpecial(effects);
        // invalidate dropped the memo, so plain is evaluated again and the count reaches 3.
        assertEquals(3, tests.get());
        // The stand-in's states have no block entity, so their chest checks are skipped.
        assertTrue(DisplayTickStateCache.noChest(plain));
    }
}
