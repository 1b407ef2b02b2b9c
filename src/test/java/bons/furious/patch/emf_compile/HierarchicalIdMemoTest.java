/*
 * Checks HierarchicalIdMemo, which remembers parts resolved by hierarchical id only between enter
 * and leave. Each entry is keyed by both the id string and the map instance, and a stored null
 * counts as a hit. The sentinel MISS means nothing is kept. Scopes nest: enter starts an empty
 * memo and leave brings back the outer one, so every enter needs a matching leave, which is why
 * the first test puts it in finally.
 */
package bons.furious.patch.emf_compile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import traben.entity_model_features.models.parts.EMFModelPart;

class HierarchicalIdMemoTest {
    @Test
    void aPartIsKeptForItsIdAndMapUntilTheSetupCallEnds() {
        Map<String, EMFModelPart> parts = new HashMap<>();
        Map<String, EMFModelPart> other = new HashMap<>();
        EMFModelPart head = new EMFModelPart();
        HierarchicalIdMemo.Scope scope = HierarchicalIdMemo.enter();
        try {
            assertSame(HierarchicalIdMemo.MISS, HierarchicalIdMemo.cached("body:head", parts));
            HierarchicalIdMemo.store("body:head", parts, head);
            HierarchicalIdMemo.store("body:tail", parts, null);
            assertSame(head, HierarchicalIdMemo.cached("body:head", parts));
            assertNull(HierarchicalIdMemo.cached("body:tail", parts), "a kept null is a hit");
            // The same id against a different map misses, so the map instance is part of the key.
            assertSame(HierarchicalIdMemo.MISS, HierarchicalIdMemo.cached("body:head", other));
        } finally {
            HierarchicalIdMemo.leave(scope);
        }
        assertSame(HierarchicalIdMemo.MISS, HierarchicalIdMemo.cached("body:head", parts));
    }

    @Test
    void nestedCallsKeepTheirOwnPartsAndNothingIsKeptOutside() {
        Map<String, EMFModelPart> parts = new HashMap<>();
        EMFModelPart outerPart = new EMFModelPart();
        // Outside any scope, store keeps nothing, as the MISS on the next line shows.
        HierarchicalIdMemo.store("a", parts, outerPart);
        assertSame(HierarchicalIdMemo.MISS, HierarchicalIdMemo.cached("a", parts));
        HierarchicalIdMemo.Scope outer = HierarchicalIdMemo.enter();
        HierarchicalIdMemo.store("a", parts, outerPart);
        HierarchicalIdMemo.Scope inner = HierarchicalIdMemo.enter();
        // The inner scope starts empty even though the outer one holds "a"; once inner is left,
        // the outer entry is found again.
        assertSame(HierarchicalIdMemo.MISS, HierarchicalIdMemo.cached("a", parts));
        HierarchicalIdMemo.leave(inner);
        assertSame(outerPart, HierarchicalIdMemo.cached("a", parts));
        HierarchicalIdMemo.leave(outer);
    }

    @Test
    void verifyCountsAPartThatResolvesOtherwise() {
        EMFModelPart kept = new EMFModelPart();
        // VERIFY_MISMATCHES is global, so the test compares against the value read first. The
        // first verify matches and the second differs, which adds exactly one.
        long mismatches = HierarchicalIdMemo.VERIFY_MISMATCHES.get();
        HierarchicalIdMemo.verify("a", kept, kept);
        HierarchicalIdMemo.verify("a", kept, new EMFModelPart());
        assertEquals(mismatches + 1, HierarchicalIdMemo.VERIFY_MISMATCHES.get());
    }
}
