/*
 * Uses MixinSquared to reach the handler that Celestial Core's ItemEntity mixin merged into
 * ItemEntity, and wraps that handler's m_44015_ recipe lookup so RecipeBlockMatch.lookup runs it
 * with the item entity at hand. Priority 1500 is above the default of 1000, so this mixin is
 * applied after default-priority ones, which the merged handler must already be among.
 */
package bons.furious.mixin.celestialcore_match_c49;

import bons.furious.patch.celestialcore_match_c49.RecipeBlockMatch;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Runs the dropped item's transformation recipe lookup in Celestial Core's item handler inside a
 * {@link RecipeBlockMatch} scope, so the recipes' block checks see the item. */
@Mixin(value = ItemEntity.class, priority = 1500, remap = false)
public abstract class TransformationLookupScopeMixin {

    /**
     * require = 0 and expect = 0 let a missing handler or call site pass without error, and the
     * wrap is then skipped.
     */
    @TargetHandler(
            mixin = "com.xiaoyue.celestial_core.mixin.ItemEntityMixin",
            name = "celestial_core$tick$recipe")
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/item/crafting/RecipeManager;m_44015_(Lnet/minecraft/world/item/crafting/RecipeType;Lnet/minecraft/world/Container;Lnet/minecraft/world/level/Level;)Ljava/util/Optional;"),
            require = 0, expect = 0)
    private Optional bons$celestialcore_match_c49Lookup(RecipeManager recipeManager, RecipeType type, Container container,
            Level level, Operation<Optional> original) {
        // The (Object) cast lets the mixin instance be cast to ItemEntity, the class it is merged
        // into. Raw Optional and RecipeType match the call as the handler makes it.
        return RecipeBlockMatch.lookup((ItemEntity) (Object) this, recipeManager, type, container, level, original);
    }
}
