/*
 * Tests StackedLayers, which flattens a chain of NamespacedSurfaceRuleSource layers for generation
 * and for saving. It drops an inner namespace entry when an outer layer has an equal pure entry
 * for it, and removes layers left empty. LazyNamespaceRules.deferrable decides purity: block rule
 * sources, and namespaced sources built only from pure sources, are pure, while a TestSupport
 * source is not. shadow joins two surface rules, answers with the first one's result and counts
 * disagreements.
 */
package bons.furious.patch.terrablender_layers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;
import bons.furious.patch.terrablender.LazyNamespaceRules;

import java.util.Map;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.junit.jupiter.api.Test;

import terrablender.worldgen.surface.NamespacedSurfaceRuleSource;

class StackedLayersTest {
    static final BlockState AIR = Blocks.f_50016_.m_49966_();
    /**
     * A TestSupport rule source whose rule always answers null; deferrable rejects it as impure.
     */
    static final SurfaceRules.RuleSource MODDED = TestSupport.ruleSource(context -> (x, y, z) -> null);

    static SurfaceRules.RuleSource air() {
        return new SurfaceRules.BlockRuleSource(AIR);
    }

    @Test
    void anInnerEntryEqualToAPureOuterOneIsDroppedForGenerationAndSave() {
        SurfaceRules.RuleSource base = air();
        NamespacedSurfaceRuleSource outer = new NamespacedSurfaceRuleSource(
                new NamespacedSurfaceRuleSource(base, Map.of("a", air())), Map.of("a", air()));

        // The inner "a" entry equals the outer one and both are pure, so one entry is dropped. The
        // counts are layers 1, left 0 and dropped 1, over the original base.
        StackedLayers.Flat flat = StackedLayers.flatten(outer);
        assertSame(base, flat.base());
        assertEquals(1, flat.layers());
        assertEquals(0, flat.left());
        assertEquals(1, flat.dropped());

        // baseFor on the outer layer skips the emptied inner layer and resolves to the real base,
        // and a repeated call gives the same object.
        assertSame(base, StackedLayers.baseFor(outer, outer.base()));
        assertSame(base, StackedLayers.baseFor(outer, outer.base()));

        // The save form is one layer over the base with the outer entries unchanged, and baseFor
        // on it also resolves to the base.
        NamespacedSurfaceRuleSource saved = (NamespacedSurfaceRuleSource) StackedLayers.forSave(outer);
        assertSame(base, saved.base());
        assertEquals(outer.sources(), saved.sources());
        assertSame(base, StackedLayers.baseFor(saved, saved.base()));
    }

    @Test
    void impureOrDifferentEntriesStayAndEmptyLayersGo() {
        SurfaceRules.RuleSource base = air();
        NamespacedSurfaceRuleSource inner = new NamespacedSurfaceRuleSource(base,
                Map.of("a", MODDED, "b", new SurfaceRules.BlockRuleSource(null)));
        NamespacedSurfaceRuleSource outer = new NamespacedSurfaceRuleSource(inner, Map.of("a", MODDED, "b", air()));
        // The very same impure source is kept; an unequal pure one too.
        assertSame(inner, StackedLayers.flatten(outer).base());
        assertSame(outer, StackedLayers.forSave(outer));
        assertSame(inner, StackedLayers.baseFor(outer, inner));
        // Not a chain: left as it is.
        assertSame(base, StackedLayers.baseFor(base, base));

        // An inner layer with no entries is removed, so hollow flattens straight to base.
        NamespacedSurfaceRuleSource hollow = new NamespacedSurfaceRuleSource(
                new NamespacedSurfaceRuleSource(base, Map.of()), Map.of("a", air()));
        assertSame(base, StackedLayers.flatten(hollow).base());
    }

    @Test
    void onlyMinecraftsAndNamespacedSourcesOfPureSourcesArePure() {
        assertTrue(LazyNamespaceRules.deferrable(air()));
        assertTrue(LazyNamespaceRules.deferrable(new NamespacedSurfaceRuleSource(air(), Map.of("a", air()))));
        assertFalse(LazyNamespaceRules.deferrable(MODDED));
        assertFalse(LazyNamespaceRules.deferrable(new NamespacedSurfaceRuleSource(air(), Map.of("a", MODDED))));
    }

    @Test
    void theShadowAnswersTheLateRuleAndCountsMismatches() {
        SurfaceRules.SurfaceRule late = (x, y, z) -> AIR;
        SurfaceRules.SurfaceRule early = (x, y, z) -> null;
        long mismatches = StackedLayers.SHADOW_MISMATCHES.get();
        // The rules are compared at (0, 0, 0). AIR from late against null from early is one
        // mismatch, and two equal null answers leave the counter unchanged.
        SurfaceRules.SurfaceRule both = (SurfaceRules.SurfaceRule) StackedLayers.shadow(late, early);
        assertSame(AIR, both.m_183550_(0, 0, 0));
        assertEquals(mismatches + 1, StackedLayers.SHADOW_MISMATCHES.get());
        assertNull(((SurfaceRules.SurfaceRule) StackedLayers.shadow(early, early)).m_183550_(0, 0, 0));
        assertEquals(mismatches + 1, StackedLayers.SHADOW_MISMATCHES.get());
    }
}
