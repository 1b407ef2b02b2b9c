/*
 * Tests the per-wrapper air cache added by WrapperAirFlagMixin: the first isAir answer is stored
 * in the byte field bons$airFlag and later calls return it. shadow compares two answers for a
 * state and counts the calls where they differ.
 */
package bons.furious.patch.dh_loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.dh_loader.WrapperAirFlagMixin;

import java.lang.reflect.Field;

import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class WrapperAirFlagTest {

    /**
     * Builds an anonymous wrapper and sets its blockState field directly.
     */
    static WrapperAirFlagMixin wrapper(BlockState state) throws Exception {
        WrapperAirFlagMixin wrapper = new WrapperAirFlagMixin() {
        };
        WrapperAirFlagMixin.class.getDeclaredField("blockState").set(wrapper, state);
        return wrapper;
    }

    static byte flag(WrapperAirFlagMixin wrapper) throws Exception {
        Field flag = WrapperAirFlagMixin.class.getDeclaredField("bons$airFlag");
        flag.setAccessible(true);
        return flag.getByte(wrapper);
    }

    @Test
    void aWrapperKeepsItsFirstAirAnswer() throws Exception {
        WrapperAirFlagMixin air = wrapper(new BlockState(true));
        assertTrue(air.isAir());
        // Flag values seen in these asserts: 0 while nothing is cached, 1 for a cached non-air
        // answer, 2 for a cached air answer.
        assertEquals(2, flag(air));
        assertTrue(air.isAir());
        WrapperAirFlagMixin stone = wrapper(new BlockState(false));
        assertFalse(stone.isAir());
        assertEquals(1, flag(stone));
        assertFalse(stone.isAir());
        WrapperAirFlag.enabled = false;
        try {
            WrapperAirFlagMixin off = wrapper(new BlockState(true));
            assertTrue(off.isAir());
            assertEquals(0, flag(off));
        } finally {
            WrapperAirFlag.enabled = true;
        }
    }

    @Test
    void shadowModeCountsTheCachedAnswersThatDiffer() {
        long mismatches = WrapperAirFlag.SHADOW_MISMATCHES.get();
        // Only the second call passes differing answers, so the counter rises by exactly one.
        WrapperAirFlag.shadow(new BlockState(true), true, true);
        WrapperAirFlag.shadow(new BlockState(true), false, true);
        assertEquals(mismatches + 1, WrapperAirFlag.SHADOW_MISMATCHES.get());
    }
}
