package bons.furious.patch.titanium_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hrznstudio.titanium.block.RotatableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

import org.junit.jupiter.api.Test;

class TitaniumTest {
    static final class Chest extends RandomizableContainerBlockEntity implements Container {
        Chest() {
            super(null, BlockPos.f_121853_, null);
        }

        @Override
        public ItemStack m_8020_(int slot) {
            return ItemStack.f_41583_;
        }
    }

    @Test
    void anEmptyPushSkipsTheScanUnlessTheDestinationMayFillOnRead() {
        assertFalse(TitaniumSidedTransfer.fillsOnRead(new InvWrapper(new SimpleContainer(1))));
        assertFalse(TitaniumSidedTransfer.fillsOnRead(new IItemHandler() {
            @Override
            public int getSlots() {
                return 0;
            }

            @Override
            public net.minecraft.world.item.ItemStack getStackInSlot(int slot) {
                return net.minecraft.world.item.ItemStack.f_41583_;
            }
        }));
        Chest chest = new Chest();
        chest.m_59626_(new ResourceLocation("minecraft", "chests/simple_dungeon"), 1L);
        assertTrue(TitaniumSidedTransfer.fillsOnRead(new InvWrapper(chest)));
        chest.m_59626_(null, 0L);
        assertFalse(TitaniumSidedTransfer.fillsOnRead(new InvWrapper(chest)));
    }

    @Test
    void theFacingComesFromOneStateReadAllDirectionsFirst() {
        BlockState[] state = {Blocks.f_50016_.m_49966_()};
        Level level = new Level(false) {
            @Override
            public BlockState m_8055_(BlockPos pos) {
                return state[0];
            }
        };
        assertEquals(Direction.NORTH, TitaniumFacing.facing(level, BlockPos.f_121853_));
        state[0] = state[0].m_61124_(RotatableBlock.FACING_HORIZONTAL, Direction.EAST);
        assertEquals(Direction.EAST, TitaniumFacing.facing(level, BlockPos.f_121853_));
        state[0] = state[0].m_61124_(RotatableBlock.FACING_ALL, Direction.UP);
        assertEquals(Direction.UP, TitaniumFacing.facing(level, BlockPos.f_121853_));
    }
}
