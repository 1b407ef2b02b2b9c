/*
 * Runs Immersive Weathering's fluid generators against the neighbours of one position and places
 * the resulting block itself. generate first requires every generator to be of a handled class
 * (covered) and the area to be loaded, then tries the generators in list order; the first that
 * yields a position returns it with that generator's sound. One six-slot state array, indexed by
 * direction ordinal, lives for the whole call and is shared by every generator, so each face of
 * the position is read from the level at most once. No generator changes a block before returning,
 * so the cached states stay current within a call.
 */
package bons.furious.patch.immersiveweathering_c49;

import bons.furious.mixin.immersiveweathering_c49.AdjacentBlocksAccessor;

import com.google.common.collect.ImmutableList;
import com.mojang.datafixers.util.Pair;
import com.ordana.immersive_weathering.blocks.mossy.Mossable;
import com.ordana.immersive_weathering.data.fluid_generators.IFluidGenerator;
import com.ordana.immersive_weathering.data.position_tests.IPositionRuleTest;
import com.ordana.immersive_weathering.util.Weatherable;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.mehvahdjukaar.moonlight.api.platform.PlatHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FluidLean {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * On unless the property is the string "false" in any letter case; a missing property counts
     * as "true".
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System
            .getProperty("bons_and_furious.immersiveweatheringFluidGeneratorLean", "true"));

    /**
     * Direction.values() builds a new array on each call, so one copy is kept for the loops over
     * all six faces.
     */
    private static final Direction[] ALL = Direction.values();

    private static volatile boolean announced;

    private FluidLean() {}

    // covered: every generator is a built-in self, other or burn-moss generator, the self ones
    // with a plain AdjacentBlocks condition; otherwise generate returns null for the whole list
    private static final Class<?> ADJACENT = com.ordana.immersive_weathering.data.fluid_generators.SelfFluidGenerator.AdjacentBlocks.class;

    /**
     * Classes are compared exactly, so a subclass of a handled generator is not covered. Example:
     * [self generator with an AdjacentBlocks condition, other generator] gives true; a self
     * generator whose condition is null, or any null entry, gives false.
     */
    static boolean covered(ImmutableList<IFluidGenerator> generators) {
        for (IFluidGenerator g : generators) {
            if (g == null) return false;
            Class<?> c = g.getClass();
            if (c == com.ordana.immersive_weathering.data.fluid_generators.SelfFluidGenerator.class) {
                var condition = ((com.ordana.immersive_weathering.data.fluid_generators.SelfFluidGenerator) g)
                        .getAdjacentBlocksCondition();
                if (condition == null || condition.getClass() != ADJACENT) return false;
            } else if (c != com.ordana.immersive_weathering.data.fluid_generators.OtherFluidGenerator.class
                    && c != com.ordana.immersive_weathering.data.fluid_generators.builtin.BurnMossGenerator.class) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries the generators in order, reading each neighbour state at most once and creating at
     * most one memoized biome supplier per generator check. Returns null when the list is null,
     * empty or not covered, so the caller keeps its own path; empty when the area around the
     * position isn't loaded or no generator applies.
     */
    public static Optional<Pair<BlockPos, SoundEvent>> generate(List<Direction> directions, BlockPos position,
                                                                Level level, ImmutableList<IFluidGenerator> generators) {
        // null and empty mean different things to the caller: null hands the work back to its own
        // path, while empty means the check ran and nothing was generated.
        if (generators == null || generators.isEmpty() || !covered(generators)) return null;
        // The loaded check covers a radius of 3 around the position.
        if (!PlatHelper.isAreaLoaded(level, position, 3)) return Optional.empty();

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: immersiveweathering_fluid_generator_lean applies (Immersive Weathering's fluid generators run without per-check allocations)");
        }

        // Shared across every generator in the list, so a later generator reuses the faces an
        // earlier one already read.
        BlockState[] states = new BlockState[6];
        for (IFluidGenerator g : generators) {
            Optional<BlockPos> source;
            Class<?> c = g.getClass();
            if (c == com.ordana.immersive_weathering.data.fluid_generators.SelfFluidGenerator.class) {
                source = self((com.ordana.immersive_weathering.data.fluid_generators.SelfFluidGenerator) g, directions, position, level, states);
            } else if (c == com.ordana.immersive_weathering.data.fluid_generators.OtherFluidGenerator.class) {
                source = other((com.ordana.immersive_weathering.data.fluid_generators.OtherFluidGenerator) g, directions, position, level, states);
            } else {
                // Only the burn-moss generator reaches this branch, because covered admits no
                // other class.
                source = burnMoss(directions, position, level, states);
            }
            // The first generator that produces a position ends the loop; later generators are not
            // tried.
            if (source.isPresent()) return Optional.of(Pair.of(source.get(), g.getSound()));
        }
        return Optional.empty();
    }

    // the neighbour state in the given direction, read from the level at most once per call
    private static BlockState state(BlockState[] states, Direction direction, BlockPos source, Level level) {
        int i = direction.ordinal();
        BlockState s = states[i];
        // The neighbour is read lazily, so faces that no rule asks about are never read.
        if (s == null) states[i] = s = level.m_8055_(source.m_121945_(direction));
        return s;
    }

    private static Supplier<Holder<Biome>> biome(Level level, BlockPos source) {
        // The memoized supplier does the biome lookup at most once. It is created only when a
        // position test or extra check must run.
        return com.google.common.base.Suppliers.memoize(() -> level.m_204166_(source));
    }

    private static Optional<BlockPos> self(
            com.ordana.immersive_weathering.data.fluid_generators.SelfFluidGenerator generator,
            List<Direction> directions, BlockPos source, Level level, BlockState[] states) {
        // The cast depends on the condition being exactly AdjacentBlocks, which covered has
        // already checked.
        AdjacentBlocksAccessor condition = (AdjacentBlocksAccessor) generator.getAdjacentBlocksCondition();
        if (!isMet(condition, directions, source, level, states, generator.getPositionTests())) {
            return Optional.empty();
        }
        if (source != null) {
            // A self generator places its growth at the position itself, not at a neighbour.
            level.m_46597_(source, generator.getGrowth());
            return Optional.of(source);
        }
        return Optional.empty();
    }

    // each any-block test must match some face, each sides test some horizontal face among the
    // directions, then the up and down tests their face; the position tests apply to each match
    private static boolean isMet(AdjacentBlocksAccessor condition, List<Direction> directions,
                                 BlockPos source, Level level, BlockState[] states,
                                 Optional<IPositionRuleTest> positionTests) {
        Supplier<Holder<Biome>> biome = null;
        // Any-block rules look at all six faces, whatever the directions list holds.
        for (RuleTest rule : condition.bons$iwC49AnyBlocks()) {
            boolean match = false;
            for (Direction d : ALL) {
                if (rule.m_213865_(state(states, d, source, level), level.f_46441_)) {
                    if (positionTests.isPresent()) {
                        if (biome == null) biome = biome(level, source);
                        // A face that passes the rule but fails the position test does not fail
                        // the rule outright; the next face is tried instead.
                        if (!positionTests.get().test(biome, source.m_121945_(d), level)) continue;
                    }
                    match = true;
                    break;
                }
            }
            if (!match) return false;
        }
        for (RuleTest rule : condition.bons$iwC49SidesBlocks()) {
            boolean match = false;
            for (Direction d : directions) {
                // Faces on the vertical axis are skipped, so up or down in the directions list
                // never satisfy a sides rule.
                if (!d.m_122434_().m_122479_()) continue;
                if (rule.m_213865_(state(states, d, source, level), level.f_46441_)) {
                    if (positionTests.isPresent()) {
                        if (biome == null) biome = biome(level, source);
                        if (!positionTests.get().test(biome, source.m_121945_(d), level)) continue;
                    }
                    match = true;
                    break;
                }
            }
            if (!match) return false;
        }
        RuleTest up = condition.bons$iwC49UpBlock();
        if (up != null) {
            // The supplier is created here if the loops above did not need it, so fails always
            // gets a real supplier whenever position tests exist.
            if (biome == null && positionTests.isPresent()) biome = biome(level, source);
            if (fails(up, source, level, states, positionTests, biome, Direction.UP)) return false;
        }
        RuleTest down = condition.bons$iwC49DownBlock();
        if (down != null) {
            if (biome == null && positionTests.isPresent()) biome = biome(level, source);
            if (fails(down, source, level, states, positionTests, biome, Direction.DOWN)) return false;
        }
        return true;
    }

    // true when the face's state fails the rule or the position test rejects that neighbour
    private static boolean fails(RuleTest rule, BlockPos source, Level level, BlockState[] states,
                                 Optional<IPositionRuleTest> positionTests,
                                 Supplier<Holder<Biome>> biome, Direction d) {
        // The position test runs only after the rule matches, so it never sees a face that fails
        // the rule.
        if (!rule.m_213865_(state(states, d, source, level), level.f_46441_)) return true;
        return positionTests.isPresent() && !positionTests.get().test(biome, source.m_121945_(d), level);
    }

    private static Optional<BlockPos> other(
            com.ordana.immersive_weathering.data.fluid_generators.OtherFluidGenerator generator,
            List<Direction> directions, BlockPos source, Level level, BlockState[] states) {
        Supplier<Holder<Biome>> biome = null;
        var target = generator.getTarget();
        var check = generator.getExtraCheck();
        for (var direction : directions) {
            BlockState state = state(states, direction, source, level);
            // Neighbours are tried in the order of the directions list, and the first match that
            // passes the extra check wins.
            if (target.m_213865_(state, level.f_46441_)) {
                BlockPos neighbour = source.m_121945_(direction);
                if (check.isPresent()) {
                    if (biome == null) biome = biome(level, source);
                    // A neighbour rejected by the extra check moves the search on to the next
                    // direction.
                    if (!check.get().test(biome, neighbour, level)) continue;
                }
                // Unlike the self generator, the growth goes onto the matching neighbour.
                level.m_46597_(neighbour, generator.getGrowth());
                return Optional.of(neighbour);
            }
        }
        return Optional.empty();
    }

    private static Optional<BlockPos> burnMoss(List<Direction> directions, BlockPos source, Level level,
                                               BlockState[] states) {
        for (var direction : directions) {
            BlockState state = state(states, direction, source, level);
            BlockState unaffected = Mossable.getUnaffectedMossBlock(state);
            // The comparison is by reference: getting back the same state object means the block
            // has no unaffected moss form, so the face is skipped.
            if (unaffected == state) continue;
            BlockPos neighbour = source.m_121945_(direction);
            // The replacement's WEATHERABLE property is set to STABLE before the block is placed.
            level.m_46597_(neighbour, unaffected.m_61124_(Mossable.WEATHERABLE, Weatherable.WeatheringState.STABLE));
            return Optional.of(neighbour);
        }
        return Optional.empty();
    }
}
