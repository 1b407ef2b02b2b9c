/*
 * Tests four small helpers. `BreakerSet` keeps its members and lets iterators walk a snapshot.
 * `AttackChecks` stays off its cheap path for features without a predicate list.
 * `EnchantIds.matches` compares a stored id string against a namespace and path without parsing.
 * `TooltipPrecheck` accepts only l2complements description keys.
 */
package bons.furious.patch.l2complements_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.xkmc.l2complements.content.feature.EntityFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class L2ComplementsTest {
    @Test
    void theBreakerSetKeepsItsMembersAndIteratesASnapshot() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // Membership is copied from the immutable input, and the set returned can be changed.
        Set<UUID> set = BreakerSet.replace(Set.of(a));
        assertTrue(set.contains(a));
        assertFalse(set.add(a));
        // This iterator is taken before the add and the remove, yet it still yields only `a` and
        // then ends. It walks a snapshot, so later changes neither show up nor break it.
        var walk = set.iterator();
        assertTrue(set.add(b));
        assertTrue(set.remove(a));
        assertEquals(a, walk.next());
        assertFalse(walk.hasNext());
        // After the changes, a fresh copy holds only `b`.
        assertEquals(List.of(b), new ArrayList<>(set));
    }

    @Test
    void featuresWithoutAPredicateListAreNotCheapFirst() {
        AttackChecks.changed();
        assertFalse(AttackChecks.fast());
        // Neither a built-in feature nor a feature list whose list is null counts as pure.
        assertFalse(AttackChecks.pure(EntityFeature.MAGIC_REJECT));
        assertFalse(AttackChecks.pure((AttackChecks.FeatureList) () -> null));
        assertFalse(AttackChecks.skip());
    }

    @Test
    void storedIdsMatchWithoutParsing() {
        assertTrue(EnchantIds.matches("minecraft:sharpness", "minecraft", "sharpness", true));
        // With the last argument true, a bare path or a path after a leading colon matches
        // "minecraft". With it false, a bare path does not match "l2complements".
        assertTrue(EnchantIds.matches("sharpness", "minecraft", "sharpness", true));
        assertTrue(EnchantIds.matches(":sharpness", "minecraft", "sharpness", true));
        assertFalse(EnchantIds.matches("sharpness", "l2complements", "sharpness", false));
        // The separator must be ':', and paths compare exactly, so "soul_bound" does not match
        // "soulbound".
        assertFalse(EnchantIds.matches("minecraftxsharpness", "minecraft", "sharpness", true));
        assertFalse(EnchantIds.matches("l2complements:soul_bound", "l2complements", "soulbound", false));
    }

    @Test
    void onlyL2ComplementsDescriptionKeysAreCandidates() {
        // A key must carry the "enchantment.l2complements." prefix and end in ".desc".
        assertTrue(TooltipPrecheck.candidate("enchantment.l2complements.x.desc"));
        assertFalse(TooltipPrecheck.candidate("enchantment.l2complements.x"));
        assertFalse(TooltipPrecheck.candidate("enchantment.minecraft.sharpness.desc"));
    }
}
