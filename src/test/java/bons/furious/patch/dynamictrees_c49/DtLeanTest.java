package bons.furious.patch.dynamictrees_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ferreusveritas.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.ferreusveritas.dynamictrees.block.leaves.LeavesProperties;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.junit.jupiter.api.Test;

class DtLeanTest {
    /** A level of a few blocks that counts its reads. */
    static class Blocks3 implements LevelAccessor {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        int reads;
        int sky = 15;

        public boolean m_5776_() {
            return false;
        }

        public BlockState m_8055_(BlockPos pos) {
            reads++;
            return blocks.getOrDefault(pos, new BlockState(true));
        }

        public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
            blocks.put(pos, state);
            return true;
        }

        public boolean m_7471_(BlockPos pos, boolean moving) {
            return blocks.remove(pos) != null;
        }

        public int m_45517_(LightLayer layer, BlockPos pos) {
            return sky;
        }
    }

    /** A level with its own empty-block check, which must be asked. */
    static final class OwnEmpty extends Blocks3 {
        int asked;

        public boolean m_46859_(BlockPos pos) {
            asked++;
            return true;
        }
    }

    static final class Props extends LeavesProperties {
        boolean ground;
        int smother;

        public boolean canGrowOnGround() {
            return ground;
        }

        public int getSmotherLeavesMax() {
            return smother;
        }

        public int getLightRequirement() {
            return 13;
        }
    }

    final DynamicLeavesBlock leaves = new DynamicLeavesBlock();
    final Props props = new Props();
    static final BlockPos AT = new BlockPos(0, 70, 0);

    @Test
    void aNewLeafSiteReadsEachBlockOnce() {
        Blocks3 level = new Blocks3();
        assertTrue(DtLean.site(leaves, level, props, AT));
        assertEquals(2, level.reads);
        level.blocks.put(AT, leaves.m_49966_());
        assertFalse(DtLean.site(leaves, level, props, AT), "leaves are there already");
        OwnEmpty own = new OwnEmpty();
        assertTrue(DtLean.site(leaves, own, props, AT));
        assertEquals(1, own.asked);
    }

    @Test
    void soilDecidesUnlessLeavesMayGrowOnTheGround() {
        Blocks3 level = new Blocks3();
        level.blocks.put(AT.m_7495_(), new Block().m_49966_());
        assertFalse(DtLean.site(leaves, level, props, AT));
        level.blocks.put(AT.m_7495_(), new LiquidBlock().m_49966_());
        assertFalse(DtLean.site(leaves, level, props, AT));
        props.ground = true;
        assertTrue(DtLean.site(leaves, level, props, AT));
    }

    @Test
    void tallGrassUnderTheSiteIsClearedToGrass() {
        Blocks3 level = new Blocks3();
        props.ground = true;
        level.blocks.put(AT, Blocks.f_50359_.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER));
        level.blocks.put(AT.m_7495_(), Blocks.f_50359_.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER));
        assertTrue(DtLean.site(leaves, level, props, AT));
        assertSame(Blocks.f_50034_, level.blocks.get(AT.m_7495_()).m_60734_());
        assertFalse(level.blocks.containsKey(AT));
    }

    @Test
    void leavesNeedTwoLessSkyLightAndAreSmotheredFromAbove() {
        Blocks3 level = new Blocks3();
        BlockState leafState = leaves.m_49966_();
        level.sky = 11;
        assertTrue(DtLean.light(leafState, level, props, AT));
        assertFalse(DtLean.light(new Block().m_49966_(), level, props, AT));
        props.smother = 2;
        level.sky = 15;
        level.blocks.put(AT.m_6630_(1), leafState);
        assertTrue(DtLean.light(leafState, level, props, AT));
        level.blocks.put(AT.m_6630_(2), leafState);
        assertFalse(DtLean.light(leafState, level, props, AT));
    }
}
