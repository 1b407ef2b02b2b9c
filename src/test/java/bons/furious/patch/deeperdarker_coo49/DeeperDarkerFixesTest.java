/*
 * Tests the guard predicates of DeeperDarkerFixes: irrelevantBreak tells when a block break needs
 * no handling, jawExempt picks the entities a sculk jaw spares, and jawBiting reports a jaw that
 * is already biting. irrelevantBreak and jawBiting answer false when their static switch,
 * breakFirst or jawSingle, is off, and the tests restore the switches in finally blocks.
 */
package bons.furious.patch.deeperdarker_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kyanite.deeperdarker.content.DDBlocks;
import com.kyanite.deeperdarker.content.blocks.SculkJawBlock;
import com.kyanite.deeperdarker.content.entities.DDMobType;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

class DeeperDarkerFixesTest {

    /**
     * A monster whose m_6336_ returns the given MobType, used for the sculk mob exemption.
     */
    static Monster monster(MobType type) {
        return new Monster() {
            @Override
            public MobType m_6336_() {
                return type;
            }
        };
    }

    @Test
    void theBreakHandlerIsSkippedOnlyForBlocksItDoesNotHandle() {
        // A plain block is irrelevant, while ICE_LILY and ANCIENT_VASE are blocks the handler must
        // still see; a null state is not treated as irrelevant.
        assertTrue(DeeperDarkerFixes.irrelevantBreak(new BlockEvent.BreakEvent(new BlockState(new Block())).getState()));
        assertFalse(DeeperDarkerFixes.irrelevantBreak(new BlockState(DDBlocks.ICE_LILY.get())));
        assertFalse(DeeperDarkerFixes.irrelevantBreak(new BlockState(DDBlocks.ANCIENT_VASE.get())));
        assertFalse(DeeperDarkerFixes.irrelevantBreak(null));
        DeeperDarkerFixes.breakFirst = false;
        try {
            assertFalse(DeeperDarkerFixes.irrelevantBreak(new BlockState(new Block())));
        } finally {
            DeeperDarkerFixes.breakFirst = true;
        }
    }

    @Test
    void jawsSpareCreativeOrCrouchingPlayersAndSculkMonsters() {
        // Overriding either m_7500_ or m_6047_ to true exempts a player; a player with neither, a
        // monster of type f_21640_, and null are not exempt.
        assertTrue(DeeperDarkerFixes.jawExempt(new Player() {
            @Override
            public boolean m_7500_() {
                return true;
            }
        }));
        assertTrue(DeeperDarkerFixes.jawExempt(new Player() {
            @Override
            public boolean m_6047_() {
                return true;
            }
        }));
        assertTrue(DeeperDarkerFixes.jawExempt(monster(DDMobType.SCULK)));
        assertFalse(DeeperDarkerFixes.jawExempt(new Player() {
        }));
        assertFalse(DeeperDarkerFixes.jawExempt(monster(MobType.f_21640_)));
        assertFalse(DeeperDarkerFixes.jawExempt(null));
    }

    @Test
    void aBitingJawSkipsItsEntities() {
        // BITING false leaves the jaw handling its entities; true skips them unless jawSingle is
        // off.
        BlockState open = new BlockState(new SculkJawBlock()).m_61124_(SculkJawBlock.BITING, false);
        assertFalse(DeeperDarkerFixes.jawBiting(open));
        assertTrue(DeeperDarkerFixes.jawBiting(open.m_61124_(SculkJawBlock.BITING, true)));
        DeeperDarkerFixes.jawSingle = false;
        try {
            assertFalse(DeeperDarkerFixes.jawBiting(open.m_61124_(SculkJawBlock.BITING, true)));
        } finally {
            DeeperDarkerFixes.jawSingle = true;
        }
    }
}
