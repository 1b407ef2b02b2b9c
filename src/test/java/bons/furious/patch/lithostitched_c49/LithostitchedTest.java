/*
 * Tests three Lithostitched worldgen patches: TemplateShuffle ordering a weighted structure pool
 * by random keys, the key sort it relies on, and SwapTable replacing blocks by registry id with a
 * shadow check that counts disagreements. Entry implements WeightedEntryAccessor directly, so the
 * shuffle reads element and weight the same way it would through the accessor mixin.
 */
package bons.furious.patch.lithostitched_c49;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.mixin.lithostitched_c49.WeightedEntryAccessor;

import dev.worldgen.lithostitched.worldgen.poolelement.DelegatingPoolElement;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

import org.junit.jupiter.api.Test;

class LithostitchedTest {
    /** A weighted entry as the accessor mixin leaves it. */
    record Entry(StructurePoolElement bons$lsElement, int bons$lsWeight) implements WeightedEntryAccessor {
    }

    static final class Element extends StructurePoolElement {
    }

    @Test
    void thePoolIsShuffledByWeightedKeysWithPrioritizedElementsFirst() {
        StructurePoolElement a = new Element(), b = new DelegatingPoolElement(true), c = new Element(), d = new Element();
        double[] draws = {0.9, 0.1, 0.5, 0.25};
        int[] next = {0};
        // RandomSource is built from a lambda over draws, so each draw takes the next array value
        // and next[0] counts how many were taken.
        RandomSource random = () -> draws[next[0]++];
        // keys: a -0.9, b -2.1, c -0.5, d -sqrt(0.25) = -0.5 (after c: list order on equal keys)
        List<StructurePoolElement> shuffled = TemplateShuffle.shuffle(
                List.of(new Entry(a, 1), new Entry(b, 1), new Entry(c, 1), new Entry(d, 2)), random);
        // Sorted ascending by key: b at -2.1 as the prioritized DelegatingPoolElement, then a at
        // -0.9, then c and d tied at -0.5, where d's weight of 2 turns its draw of 0.25 into its
        // square root; the tie keeps list order, c before d.
        assertEquals(List.of(b, a, c, d), shuffled);
        // Exactly one draw is taken per entry, the prioritized one included.
        assertEquals(4, next[0], "one draw per entry");
    }

    @Test
    void bothSortsAreStableByKey() {
        // Sizes 20 and 300 are both checked, matching the two sorts the test name refers to; the
        // expected order comes from the stable Stream sort by key.
        for (int n : new int[] {20, 300}) {
            // (i * 7919) % 13 - 6 keeps every key within -6..6, for example i = 1 gives 7919 % 13
            // = 2 and key -4, so many keys repeat and any reordering of equal keys would fail the
            // comparison.
            double[] keys = IntStream.range(0, n).mapToDouble(i -> (i * 7919) % 13 - 6.0).toArray();
            int[] order = IntStream.range(0, n).toArray();
            // sort rearranges order in place into the indices ordered by their keys value, looking
            // only at the first n entries.
            TemplateShuffle.sort(order, keys, n);
            int[] expected = IntStream.range(0, n).boxed()
                    .sorted(Comparator.comparingDouble(i -> keys[i])).mapToInt(Integer::intValue).toArray();
            assertArrayEquals(expected, order, "n = " + n);
        }
    }

    @Test
    void blocksAreSwappedThroughTheTableAndOtherBlocksKept() {
        Block from = new Block(), to = new Block(), other = new Block();
        ResourceLocation fromId = new ResourceLocation("lithostitched_test", "from");
        ResourceLocation toId = new ResourceLocation("lithostitched_test", "to");
        BuiltInRegistries.f_256975_.put(fromId, from);
        BuiltInRegistries.f_256975_.put(toId, to);
        // build resolves both ids through the block registry; a block not in the map gets null
        // from target.
        SwapTable table = SwapTable.build(Map.of(fromId, toId));
        assertSame(to, table.target(from));
        assertNull(table.target(other));
        // When a target id is not registered, build returns the shared STOCK table instead of a
        // partial one.
        assertSame(SwapTable.STOCK, SwapTable.build(Map.of(fromId, new ResourceLocation("lithostitched_test", "absent"))));

        // SHADOW_MISMATCHES is a global counter, so the check is against its earlier value, not
        // zero.
        long mismatches = SwapTable.SHADOW_MISMATCHES.get();
        StructureBlockInfo kept = new StructureBlockInfo(BlockPos.f_121853_, other.m_49966_(), null);
        // shadow compares two infos for the same position label: identical ones leave the counter
        // alone, a different block state adds one.
        SwapTable.shadow(kept, kept, "0,0,0");
        SwapTable.shadow(kept, new StructureBlockInfo(BlockPos.f_121853_, to.m_49966_(), null), "0,0,0");
        assertEquals(mismatches + 1, SwapTable.SHADOW_MISMATCHES.get());
    }
}
