/*
 * Tests StaleLayerGuard, which wraps namespace-to-rule-source entries so that a source failing
 * with a missing worldgen noise yields NONE instead of failing. missingNoise reads the noise name
 * from such an exception, including one found as a cause. consumer wraps only between enterBase
 * and exitBase, and guard wraps a single entry. Other failures propagate, a later failure ends
 * only the rule that raised it, and entries that hold no rule source pass through.
 */
package bons.furious.patch.terrablender_stale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.level.levelgen.SurfaceRules;

import org.junit.jupiter.api.Test;

class StaleLayerGuardTest {
    /**
     * Builds the message that missingNoise parses; the name returned is the text between " / " and
     * the closing bracket.
     */
    static IllegalStateException missing(String noise) {
        return new IllegalStateException("Missing element ResourceKey[minecraft:worldgen/noise / " + noise + "]");
    }

    /**
     * Reads the rule source from an entry handed on by guard or by the wrapped consumer.
     */
    static SurfaceRules.RuleSource value(Object entry) {
        return (SurfaceRules.RuleSource) ((Map.Entry<?, ?>) entry).getValue();
    }

    @Test
    void aMissingNoiseSkipsTheNamespaceInsideABasePass() {
        assertEquals("foo:bar", StaleLayerGuard.missingNoise(new RuntimeException(missing("foo:bar"))));
        assertNull(StaleLayerGuard.missingNoise(new IllegalStateException("other")));

        Object owner = new Object();
        List<Object> handed = new ArrayList<>();
        Consumer<Object> delegate = handed::add;
        // Outside a base pass, consumer returns the delegate itself and wraps nothing.
        assertSame(delegate, StaleLayerGuard.consumer(owner, delegate));
        StaleLayerGuard.enterBase();
        try {
            StaleLayerGuard.consumer(owner, delegate).accept(Map.entry("ns",
                    TestSupport.ruleSource(context -> {
                        throw missing("foo:bar");
                    })));
        } finally {
            StaleLayerGuard.exitBase();
        }
        // The failing source's apply yields NONE, and the namespace and noise pair is recorded as
        // reported.
        assertSame(StaleLayerGuard.NONE, value(handed.get(0)).apply(null));
        assertTrue(StaleLayerGuard.reported("ns", "foo:bar"));
        // The namespace stays skipped for this owner, even with a new source.
        SurfaceRules.RuleSource fine = TestSupport.ruleSource(context -> (x, y, z) -> null);
        assertSame(StaleLayerGuard.NONE, value(StaleLayerGuard.guard(owner, Map.entry("ns", fine))).apply(null));
    }

    @Test
    void otherFailuresTravelAndALateFailureEndsOnlyItsRule() {
        SurfaceRules.RuleSource other = TestSupport.ruleSource(context -> {
            throw new IllegalStateException("other");
        });
        // A failure that is not a missing noise is rethrown from apply.
        assertThrows(IllegalStateException.class, () -> value(StaleLayerGuard.guard(new Object(), Map.entry("x", other))).apply(null));

        int[] calls = {0};
        SurfaceRules.RuleSource late = TestSupport.ruleSource(context -> (x, y, z) -> {
            calls[0]++;
            throw missing("late:noise");
        });
        // The built rule throws the missing noise on its first use and answers null after that.
        // The count of 1 shows the inner rule is not called again.
        SurfaceRules.SurfaceRule rule = value(StaleLayerGuard.guard(new Object(), Map.entry("y", late))).apply(null);
        assertNull(rule.m_183550_(0, 0, 0));
        assertNull(rule.m_183550_(0, 0, 0));
        assertEquals(1, calls[0]);

        Map.Entry<String, String> text = Map.entry("k", "text");
        // An entry whose value is not a rule source comes back as the same object.
        assertSame(text, StaleLayerGuard.guard(new Object(), text));
    }
}
