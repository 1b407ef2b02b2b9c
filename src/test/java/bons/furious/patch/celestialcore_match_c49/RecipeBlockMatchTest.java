package bons.furious.patch.celestialcore_match_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.LoadingModList;

import org.junit.jupiter.api.Test;

class RecipeBlockMatchTest {
    static final Block WATER = new Block(), SOUL_SAND = new Block(), STONE = new Block();

    /** Water where the item lies, soul sand below it. */
    static final Level LEVEL = new Level() {
        @Override
        public BlockState m_8055_(BlockPos pos) {
            Block block = pos.m_123342_() == 0 ? WATER : SOUL_SAND;
            return new BlockState(false) {
                @Override
                public Block m_60734_() {
                    return block;
                }
            };
        }
    };

    static final ItemEntity ITEM = new ItemEntity(LEVEL, 0, 0, 0, new ItemStack());

    @Test
    void theLookupPicksOnlyRecipesWhoseBlockTheItemLiesOn() {
        List<Boolean> matched = new ArrayList<>();
        Operation<Optional> lookup = args -> {
            matched.add(RecipeBlockMatch.blockUnder(WATER, false));
            matched.add(RecipeBlockMatch.blockUnder(STONE, false));
            matched.add(RecipeBlockMatch.blockUnder(SOUL_SAND, false));
            matched.add(RecipeBlockMatch.blockUnder(SOUL_SAND, true));
            return Optional.of("found");
        };
        assertEquals(Optional.of("found"), RecipeBlockMatch.lookup(ITEM, new RecipeManager(), null, null, LEVEL, lookup));
        assertEquals(List.of(true, false, false, true), matched);
        // Outside a lookup every block matches.
        assertTrue(RecipeBlockMatch.blockUnder(STONE, false));
    }

    @Test
    void aSwitchedOffOrNestedLookupOpensNoScope() {
        List<Boolean> matched = new ArrayList<>();
        Operation<Optional> inner = args -> {
            matched.add(RecipeBlockMatch.blockUnder(STONE, false));
            return Optional.empty();
        };
        Operation<Optional> outer = args -> {
            RecipeBlockMatch.lookup(ITEM, new RecipeManager(), null, null, LEVEL, inner);
            return Optional.empty();
        };
        RecipeBlockMatch.lookup(ITEM, new RecipeManager(), null, null, LEVEL, outer);
        RecipeBlockMatch.enabled = false;
        try {
            RecipeBlockMatch.lookup(ITEM, new RecipeManager(), null, null, LEVEL, inner);
        } finally {
            RecipeBlockMatch.enabled = true;
        }
        // The nested lookup still sees the outer scope; the switched off one sees none.
        assertEquals(List.of(false, true), matched);
    }

    static final String PKG = "bons.furious.mixin.celestialcore_match_c49.";

    @Test
    void theBuildOfCelestialCoreChoosesTheFluidOrTheStatCheck() {
        CelestialcoreMatchPlugin plugin = new CelestialcoreMatchPlugin();
        String[] mixins = {"FluidRecipeBlockMixin", "StatRecipeBlockMixin", "TransformationLookupScopeMixin"};
        try {
            for (String mods : new String[] {"celestial_core@1.6.1", "celestial_core@1.5.8"}) {
                LoadingModList.standIn(List.of("minecraft", mods));
                List<Boolean> applied = new ArrayList<>();
                for (String mixin : mixins) applied.add(plugin.shouldApplyMixin("target", PKG + mixin));
                assertEquals(mods.endsWith("1.5.8") ? List.of(false, true, true) : List.of(true, false, true), applied);
            }
            LoadingModList.standIn(List.of("minecraft"));
            assertFalse(plugin.shouldApplyMixin("target", PKG + mixins[2]));
        } finally {
            LoadingModList.standIn(null);
        }
    }
}
