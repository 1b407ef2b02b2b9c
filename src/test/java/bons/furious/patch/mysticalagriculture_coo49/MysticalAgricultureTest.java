/*
 * Tests several Mystical Agriculture hooks: AbilityCacheLean.abilities, CropNameKeys,
 * SoulExtractorEmpty and SoulExtractorIdle around the soul extractor's recipe look-up, MaProbe's
 * record of which probes passed, and AugmentLookup for augments stored in a tool's tag. The
 * idle-gate test changes MaProbe's static bits and restores them in finally, since other tests
 * read the same state.
 */
package bons.furious.patch.mysticalagriculture_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.blakebr0.cucumber.inventory.BaseItemStackHandler;
import com.blakebr0.mysticalagriculture.api.MysticalAgricultureAPI;
import com.blakebr0.mysticalagriculture.api.crop.Crop;
import com.blakebr0.mysticalagriculture.api.tinkering.Augment;
import com.blakebr0.mysticalagriculture.api.tinkering.ITinkerable;
import com.blakebr0.mysticalagriculture.init.ModRecipeTypes;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class MysticalAgricultureTest {
    /**
     * Reports two augment slots, so indexes 0 and 1 are in range and 2 is not.
     */
    static final class Tool extends Item implements ITinkerable {
        @Override
        public int getAugmentSlots() {
            return 2;
        }
    }

    @Test
    void aPlayersAbilitiesAreTheAbilitiesWhoseCacheHoldsItsKey() {
        Runnable run = () -> { };
        // The outer map goes from ability to a map keyed by player; abilities collects the ability
        // names whose inner map holds the key, giving an empty set for an unknown key.
        Map<String, Map<String, Runnable>> cache = Map.of("speed", Map.of("p1", run, "p2", run), "jump", Map.of("p2", run));
        assertEquals(Set.of("speed"), AbilityCacheLean.abilities(cache, "p1"));
        assertEquals(Set.of("speed", "jump"), AbilityCacheLean.abilities(cache, "p2"));
        assertEquals(Set.of(), AbilityCacheLean.abilities(cache, "p3"));
    }

    @Test
    void theCropKeyIsFoldedInlineOnlyForItsOwnFormatOfStringsAndKeptOnlyForPlainCrops() {
        // format fills the %s slots itself and writes a null argument as the text null; a pattern
        // with another specifier such as %04d still comes out padded, 0007.
        assertEquals("crop.m.x", CropNameKeys.format("crop.%s.%s", new Object[] {"m", "x"}));
        assertEquals("crop.m.null", CropNameKeys.format("crop.%s.%s", new Object[] {"m", null}));
        assertEquals("crop.m.0007", CropNameKeys.format("crop.%s.%04d", new Object[] {"m", 7}));
        // plain is true for Crop itself and false for a subclass overriding getName, so only plain
        // crops keep their key.
        assertTrue(CropNameKeys.plain(Crop.class));
        Crop renamed = new Crop("m", "x") {
            @Override
            public String getName() {
                return "y";
            }
        };
        assertFalse(CropNameKeys.plain(renamed.getClass()));
    }

    @Test
    void onlyAnEmptyInputSlotSkipsTheSoulExtractorsLookUp() {
        BaseItemStackHandler inventory = new BaseItemStackHandler(2);
        // A handler with nothing in it is empty; a stack in slot 0 makes it not empty.
        assertTrue(SoulExtractorEmpty.empty(inventory));
        inventory.setStackInSlot(0, new ItemStack(new Item()));
        assertFalse(SoulExtractorEmpty.empty(inventory));
    }

    @Test
    void theIdleGateStepsAsideUntilEveryProbeFoundItsMethodsUnchanged() {
        BaseItemStackHandler slots = new BaseItemStackHandler(1);
        Level level = new Level() {
        };
        // soulType returns the registered soul extraction recipe type.
        assertSame(ModRecipeTypes.SOUL_EXTRACTION.get(), SoulExtractorIdle.soulType());
        // The current bits are saved so finally can put them back.
        int bits = MaProbe.bits();
        try {
            // Marking only the manager and ingredient probes as passed leaves the matches probe
            // failing, and why reports that probe rather than the reason passed in.
            MaProbe.probe(MaProbe.PROBE_MANAGER | MaProbe.PROBE_INGREDIENT, "Ingredient.test is changed");
            assertTrue(MaProbe.why().startsWith("SoulExtractionRecipe.matches is changed by another mod"));
            // With a probe missing, none answers false, so the look-up still runs.
            assertFalse(SoulExtractorIdle.none(level, SoulExtractorIdle.soulType(), i -> slots.getStackInSlot(i)));
            MaProbe.probe(MaProbe.PROBE_ALL, null);
            // Without the manager's table accessor (the probe mixin) nothing is proven, so the look-up runs.
            assertFalse(SoulExtractorIdle.none(level, SoulExtractorIdle.soulType(), i -> slots.getStackInSlot(i)));
            // A null level also makes none answer false.
            assertFalse(SoulExtractorIdle.none(null, SoulExtractorIdle.soulType(), i -> slots.getStackInSlot(i)));
        } finally {
            MaProbe.probe(bits, null);
        }
        // SHADOW_MISMATCHES is a running static counter; of the two shadow calls, exactly one
        // counts as a mismatch.
        long mismatches = SoulExtractorIdle.SHADOW_MISMATCHES.get();
        SoulExtractorIdle.shadow(Optional.empty());
        SoulExtractorIdle.shadow(Optional.of("found"));
        assertEquals(mismatches + 1, SoulExtractorIdle.SHADOW_MISMATCHES.get());
    }

    @Test
    void anAugmentSlotIsReadFromItsTagWithinTheToolsSlots() {
        Augment speed = new Augment(new ResourceLocation("mysticalagriculture", "speed"));
        // The augment is registered so its id can be resolved from the tag.
        MysticalAgricultureAPI.getAugmentRegistry().register(speed);
        ItemStack stack = new ItemStack(new Tool());
        // Without a tag, slot 1 has no augment.
        assertNull(AugmentLookup.augment(stack, 1));
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Augment-1", "mysticalagriculture:speed");
        tag.m_128359_("Augment-2", "mysticalagriculture:speed");
        stack.m_41751_(tag);
        // Augment-1 resolves to the registered speed augment; slot 0 has no key, and slot 2 lies
        // outside the tool's two slots despite its key.
        assertSame(speed, AugmentLookup.augment(stack, 1));
        assertNull(AugmentLookup.augment(stack, 0));
        assertNull(AugmentLookup.augment(stack, 2));
        // location returns the same ResourceLocation object for equal strings.
        assertSame(AugmentLookup.location("a:b"), AugmentLookup.location("a:b"));
    }
}
