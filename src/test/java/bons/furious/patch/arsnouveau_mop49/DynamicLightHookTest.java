/*
 * Checks that DynamicLightHook.light returns the base light untouched while
 * LightManager.sourceLight is zero, and otherwise returns the source light only where the block's
 * m_60804_ answer is false. The holding helper builds a getter whose every position yields one
 * stubbed state. sourceLight is a shared static, so lightsOut sets it back to zero after each test
 * and every test starts with dynamic light off.
 */
package bons.furious.patch.arsnouveau_mop49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hollingsworth.arsnouveau.common.light.LightManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DynamicLightHookTest {
    /**
     * Every position yields the same state, so the position passed to light does not matter; solid
     * is simply what m_60804_ reports.
     */
    static BlockAndTintGetter holding(boolean solid) {
        BlockState state = new BlockState(false) {
            @Override
            public boolean m_60804_(BlockGetter level, BlockPos pos) {
                return solid;
            }
        };
        return new BlockAndTintGetter() {
            @Override
            public BlockState m_8055_(BlockPos pos) {
                return state;
            }
        };
    }

    @AfterEach
    void lightsOut() {
        LightManager.sourceLight = 0;
    }

    @Test
    void dynamicLightIsAddedOnlyWhereItIsOnAndTheBlockIsNotSolid() {
        BlockPos pos = new BlockPos(1, 2, 3);
        // Throws if it is ever read, which proves the hook returns before looking up the block
        // state while sourceLight is zero.
        BlockAndTintGetter unread = new BlockAndTintGetter() {
            @Override
            public BlockState m_8055_(BlockPos p) {
                throw new AssertionError("the state is not read while dynamic light is off");
            }
        };
        assertEquals(7, DynamicLightHook.light(7, unread, pos));

        LightManager.sourceLight = 12;
        // With sourceLight 12 and base 7, a non-solid block gives 12 in place of 7, while a solid
        // block keeps 7.
        assertEquals(12, DynamicLightHook.light(7, holding(false), pos));
        assertEquals(7, DynamicLightHook.light(7, holding(true), pos));
    }
}
