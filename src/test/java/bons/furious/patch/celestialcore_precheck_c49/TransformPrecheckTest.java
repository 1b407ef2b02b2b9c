package bons.furious.patch.celestialcore_precheck_c49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xiaoyue.celestial_core.content.recipes.FluidTransformationRecipe;
import com.xiaoyue.celestial_core.register.CCRecipes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class TransformPrecheckTest {
    static final Block WATER = new Block(), LAVA = new Block();

    /** A recipe manager as RecipeManagerByTypeAccess makes it, holding the transformation recipes. */
    static class Manager extends RecipeManager implements TransformPrecheck.ByType {
        final Map<ResourceLocation, Object> recipes = new HashMap<>();

        @Override
        public Map<ResourceLocation, ?> bons$celestialcore_precheck_c49ByType(RecipeType<?> type) {
            return type == CCRecipes.RT_TRANSFORMATION.get() ? recipes : null;
        }
    }

    /** A dropped item lying in water, in a level with the given recipe manager. */
    static ItemEntity itemIn(RecipeManager manager) {
        Level level = new Level() {
            @Override
            public BlockState m_8055_(BlockPos pos) {
                return new BlockState(false) {
                    @Override
                    public Block m_60734_() {
                        return WATER;
                    }
                };
            }

            @Override
            public RecipeManager m_7465_() {
                return manager;
            }
        };
        return new ItemEntity(level, 0, 0, 0, new ItemStack()) {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
    }

    static FluidTransformationRecipe recipe(Block fluid) {
        FluidTransformationRecipe recipe = new FluidTransformationRecipe();
        recipe.fluid = fluid;
        return recipe;
    }

    @Test
    void anItemOnNoRecipesBlockSkipsTheLookup() {
        Manager manager = new Manager();
        assertTrue(TransformPrecheck.nothingCanHappen(itemIn(manager)));
        manager.recipes.put(new ResourceLocation("c:lava"), recipe(LAVA));
        assertTrue(TransformPrecheck.nothingCanHappen(itemIn(manager)));
        manager.recipes.put(new ResourceLocation("c:water"), recipe(WATER));
        assertFalse(TransformPrecheck.nothingCanHappen(itemIn(manager)));
    }

    @Test
    void anUnknownRecipeClassOrManagerOrTheSwitchLeavesTheLookupToRun() {
        Manager manager = new Manager();
        manager.recipes.put(new ResourceLocation("c:own"), new FluidTransformationRecipe() {
        });
        assertFalse(TransformPrecheck.nothingCanHappen(itemIn(manager)));
        assertFalse(TransformPrecheck.nothingCanHappen(itemIn(new RecipeManager())));
        TransformPrecheck.enabled = false;
        try {
            assertFalse(TransformPrecheck.nothingCanHappen(itemIn(new Manager())));
        } finally {
            TransformPrecheck.enabled = true;
        }
    }
}
