/*
 * Checks the Immersive Weathering shortcuts. AreaScan walks a precomputed offset table around a
 * position. FluidLean runs fluid generators with each neighbour read only once. GrowthTable drops
 * no-op and zero-chance growths and runs the universal growths before the block's own. LeafTint
 * mixes leaf pile tints towards brown by age. World is a map-backed level that counts block reads,
 * so the tests can assert how many lookups each path makes. Static config and maps changed here
 * are restored or scoped to a test.
 */
package bons.furious.patch.immersiveweathering_c49;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import com.google.common.collect.ImmutableList;
import com.mojang.datafixers.util.Pair;
import com.ordana.immersive_weathering.blocks.mossy.Mossable;
import com.ordana.immersive_weathering.configs.CommonConfigs;
import com.ordana.immersive_weathering.data.block_growths.TickSource;
import com.ordana.immersive_weathering.data.block_growths.growths.ConfigurableBlockGrowth;
import com.ordana.immersive_weathering.data.block_growths.growths.IBlockGrowth;
import com.ordana.immersive_weathering.data.block_growths.growths.builtin.NoOpBlockGrowth;
import com.ordana.immersive_weathering.data.fluid_generators.IFluidGenerator;
import com.ordana.immersive_weathering.data.fluid_generators.OtherFluidGenerator;
import com.ordana.immersive_weathering.data.fluid_generators.builtin.BurnMossGenerator;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.mehvahdjukaar.moonlight.api.set.leaves.LeavesType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

import org.junit.jupiter.api.Test;

class WeatheringTest {
    /** A level that keeps the blocks set in it and counts reads. */
    static final class World extends ServerLevel {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        int reads;

        @Override
        public BlockState m_8055_(BlockPos pos) {
            reads++;
            return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
        }

        @Override
        public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
            return blocks.put(pos, state) != state;
        }
    }

    /**
     * Matches by block identity, so each test Block instance is its own kind.
     */
    static RuleTest is(Block block) {
        return new RuleTest() {
            @Override
            public boolean m_213865_(BlockState state, RandomSource random) {
                return state.m_60734_() == block;
            }
        };
    }

    final Block moss = new Block(), stone = new Block(), water = new Block();
    final BlockPos origin = new BlockPos(0, 64, 0);

    @Test
    void areaChecksWalkTheOffsetTable() {
        // A radius of 1 on each axis gives a 3 by 3 by 3 cube of 27 offsets, stored flat as three
        // ints per offset.
        assertEquals(27 * 3, AreaScan.offsets(1, 1, 1).length);
        int[] table = AreaScan.offsets(1, 1, 1);
        World world = new World();
        ConfigurableBlockGrowth growth = new ConfigurableBlockGrowth(Set.of(moss), 0.5F);
        // With no optional rules the scan still reads each of the 27 positions once, and passes
        // because nothing counts against the limit of 5.
        assertTrue(AreaScan.test(table, origin, world, growth, 5, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty()));
        assertEquals(27, world.reads);

        // Puts the only stone in the world at origin.m_6630_(2); the checks that follow pass or
        // fail depending on whether the scan reaches it.
        world.blocks.put(origin.m_6630_(2), stone.m_49966_());
        assertTrue(AreaScan.test(table, origin, world, growth, 5, Optional.of(2), Optional.of(is(stone)), Optional.empty(), Optional.empty()));
        assertFalse(AreaScan.test(table, origin, world, growth, 5, Optional.empty(), Optional.of(is(stone)), Optional.empty(), Optional.empty()), "no match");
        // The stone now matches the stop rule, so the scan fails as soon as it sees it.
        assertFalse(AreaScan.test(table, origin, world, growth, 5, Optional.of(1), Optional.empty(), Optional.of(is(stone)), Optional.empty()), "a stop");
        world.blocks.put(origin, moss.m_49966_());
        world.blocks.put(origin.m_6630_(1), moss.m_49966_());
        // The moss at origin and at origin.m_6630_(1) are blocks of the growth's own set; with a
        // limit of 2 the scan fails, while a limit of -1 lifts the cap.
        assertFalse(AreaScan.test(table, origin, world, growth, 2, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty()), "limit reached");
        assertTrue(AreaScan.test(table, origin, world, growth, -1, Optional.empty(), Optional.of(is(moss)), Optional.empty(), Optional.empty()), "no limit");
    }

    @Test
    void fluidGeneratorsReadEachNeighbourOnce() {
        SoundEvent sound = new SoundEvent();
        World world = new World();
        // Only the UP neighbour is moss; the first generator wants water and finds none, and the
        // second wants moss and has a condition that always passes.
        world.blocks.put(origin.m_121945_(Direction.UP), moss.m_49966_());
        ImmutableList<IFluidGenerator> generators = ImmutableList.of(
                new OtherFluidGenerator(sound, is(water), stone.m_49966_(), Optional.empty()),
                new OtherFluidGenerator(sound, is(moss), stone.m_49966_(), Optional.of((biome, pos, level) -> true)));
        Optional<Pair<BlockPos, SoundEvent>> hit = FluidLean.generate(List.of(Direction.values()), origin, world, generators);
        assertSame(sound, hit.orElseThrow().getSecond());
        // The first generator reads all six faces; the second finds them already read, so the
        // total stays at 6 instead of 12.
        assertEquals(6, world.reads, "the second generator reads the six faces from the cache");
        assertSame(stone, world.blocks.get(origin.m_121945_(Direction.UP)).m_60734_());

        // Mapping moss to stone in UNAFFECTED gives BurnMossGenerator a block to turn the burnt
        // moss into.
        Mossable.UNAFFECTED.put(moss, stone);
        world.blocks.put(origin.m_121945_(Direction.DOWN), moss.m_49966_());
        assertTrue(FluidLean.generate(List.of(Direction.DOWN), origin, world, ImmutableList.of(new BurnMossGenerator(sound))).isPresent());
        assertSame(stone, world.blocks.get(origin.m_121945_(Direction.DOWN)).m_60734_(), "the moss burnt off");
        // UP was already turned to stone by the first generate call, so there is nothing left to
        // burn and the result is an empty Optional.
        assertEquals(Optional.empty(), FluidLean.generate(List.of(Direction.UP), origin, world, ImmutableList.of(new BurnMossGenerator(sound))));

        // null, as opposed to Optional.empty(), is returned for an empty generator list and for a
        // generator type the lean path does not handle.
        assertNull(FluidLean.generate(List.of(), origin, world, ImmutableList.of()));
        assertNull(FluidLean.generate(List.of(), origin, world, ImmutableList.of(() -> sound)), "not a covered kind");
    }

    @Test
    void growthsRunFromATableWithoutNoOpOrZeroChanceEntries() {
        int[] runs = new int[1];
        IBlockGrowth counting = (pos, state, level, biome) -> runs[0]++;
        IBlockGrowth zero = new ConfigurableBlockGrowth(Set.of(), 0.0F);
        Set<IBlockGrowth> global = new LinkedHashSet<>(List.of(new NoOpBlockGrowth(), zero, counting));
        // Only the counting growth survives: the no-op growth and the growth with 0.0 chance are
        // dropped, and the array keeps the set's iteration order.
        assertArrayEquals(new IBlockGrowth[] {counting}, GrowthTable.remaining(global));

        BlockState state = moss.m_49966_();
        Map<Block, Set<IBlockGrowth>> perBlock = Map.of(moss, Set.of(counting), stone, Set.of(zero));
        assertTrue(GrowthTable.tick(TickSource.BLOCK_TICK, state, new World(), origin, global, perBlock));
        // The global counting growth runs once, then moss's own set runs it again, giving 2;
        // stone's zero-chance entry is never reached because the state is moss.
        assertEquals(2, runs[0], "the universal growth, then the block's own");
        // A null tick source yields false and runs nothing.
        assertFalse(GrowthTable.tick(null, state, new World(), origin, global, perBlock));

        CommonConfigs.BLOCK_GROWTHS = () -> false;
        try {
            // With block growths switched off, tick still answers true but no growth runs, so the
            // count stays at 2.
            assertTrue(GrowthTable.tick(TickSource.BLOCK_TICK, state, new World(), origin, global, perBlock));
            assertEquals(2, runs[0], "block growths switched off");
        } finally {
            CommonConfigs.BLOCK_GROWTHS = () -> true;
        }

        // A nextInt merge made only by a mixin under bons.furious.mixin counts as untouched; a
        // merge from another package does not.
        assertTrue(GrowthTable.untouched(TestSupport.merged("nextInt", "bons.furious.mixin.Ours")));
        assertFalse(GrowthTable.untouched(TestSupport.merged("nextInt", "other.mod.Theirs")));
    }

    @Test
    void leafPileTintsMixTowardsBrownByAge() {
        BlockState pile = moss.m_49966_().m_61124_(com.ordana.immersive_weathering.blocks.LeafPileBlock.AGE, 3);
        // The colour provider always gives 0x3FA02A, so the result is just that colour mixed at
        // the pile's age of 3.
        int tint = LeafTint.color((state, level, pos, index) -> 0x3FA02A, new LeavesType(stone), pile, null, origin, 0);
        assertEquals(LeafTint.mix(0x3FA02A, 3), tint);
        // The mask drops the top byte so only the RGB of the fully aged mix is compared.
        assertEquals(0x7D5212, LeafTint.mix(0x3FA02A, 10) & 0xFFFFFF, "age 10 is all brown");
    }
}
