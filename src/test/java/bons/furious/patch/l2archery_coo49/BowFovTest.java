/*
 * Tests helpers that keep bow data for the field-of-view code. `BowFov.data` must return one
 * shared BowData for stacks of the same bow, and `config` must give back that bow's IBowConfig
 * numbers. `same` compares BowData by item, upgrade order and enchantments. The test also checks
 * that `BowUpgrades.id` returns one instance per string, and that `ArrowTextures` keeps the first
 * texture filled in for an arrow.
 */
package bons.furious.patch.l2archery_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.xkmc.l2archery.content.entity.GenericArrowEntity;
import dev.xkmc.l2archery.content.feature.core.PotionArrowFeature;
import dev.xkmc.l2archery.content.item.BowData;
import dev.xkmc.l2archery.content.item.GenericBowItem;
import dev.xkmc.l2archery.content.item.IBowConfig;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BowFovTest {
    /**
     * `fov_time` and `fov` come from the constructor and every other value is fixed. `pull_time`
     * is 20 so the test can see a value other than the fov pair come through.
     */
    record Config(int fov_time, float fov) implements IBowConfig {
        public float speed() { return 1; }
        public int pull_time() { return 20; }
        public PotionArrowFeature getEffects() { return null; }
        public float damage() { return 0; }
        public int punch() { return 0; }
        public void addStatTooltip(List<Component> tooltip) { }
    }

    @Test
    void theHeldBowKeepsItsFovNumbers() {
        GenericBowItem bow = new GenericBowItem(new Config(20, 0.3F));
        // Two separate stacks of one bow yield the identical BowData, so the data is reused rather
        // than rebuilt for each stack.
        BowData first = BowFov.data(bow, new ItemStack(bow));
        BowData again = BowFov.data(bow, new ItemStack(bow));
        assertSame(first, again);
        IBowConfig kept = BowFov.config(again);
        assertEquals(20, kept.fov_time());
        assertEquals(0.3F, kept.fov());
        assertEquals(20, kept.pull_time());

        // A second bow with fov_time 10 gets its own data, showing that one bow's cached entry is
        // never returned for another.
        GenericBowItem other = new GenericBowItem(new Config(10, 0.1F));
        assertNotSame(first, BowFov.data(other, new ItemStack(other)));
        assertEquals(10, BowFov.config(BowFov.data(other, new ItemStack(other))).fov_time());
    }

    @Test
    void bowsMatchByItemUpgradeOrderAndEnchantments() {
        GenericBowItem bow = new GenericBowItem(new Config(20, 0.3F));
        // Plain Objects compare by identity, so `a` and `b` can only match themselves.
        Object a = new Object(), b = new Object();
        assertTrue(BowFov.same(new BowData(bow, List.of(a, b), Map.of()), new BowData(bow, List.of(a, b), Map.of())));
        // The same upgrades in reversed order make the data differ, so order counts.
        assertFalse(BowFov.same(new BowData(bow, List.of(a, b), Map.of()), new BowData(bow, List.of(b, a), Map.of())));
        // Two different item instances never match, even with no upgrades and no enchantments.
        assertFalse(BowFov.same(new BowData(bow, List.of(), Map.of()), new BowData(new GenericBowItem(null), List.of(), Map.of())));
    }

    @Test
    void upgradeIdsAndArrowTexturesAreKept() {
        // The same string gives the same ResourceLocation instance, and that instance equals the
        // parsed namespace and path.
        assertSame(BowUpgrades.id("l2archery:fire"), BowUpgrades.id("l2archery:fire"));
        assertEquals(new ResourceLocation("l2archery", "fire"), BowUpgrades.id("l2archery:fire"));

        GenericArrowEntity arrow = new GenericArrowEntity(new GenericArrowEntity.ArrowData(new GenericArrowEntity.Arrow(new Item())));
        // Before any `fill`, `probe` has nothing to return for the arrow.
        assertNull(ArrowTextures.probe(arrow));
        ResourceLocation texture = new ResourceLocation("l2archery", "textures/arrow.png");
        assertSame(texture, ArrowTextures.fill(arrow, texture));
        // A second `fill` with another location does not replace the first; `probe` still returns
        // the first texture.
        ArrowTextures.fill(arrow, new ResourceLocation("l2archery", "other.png"));
        assertSame(texture, ArrowTextures.probe(arrow));
    }
}
