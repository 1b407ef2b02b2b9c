/*
 * When Deferral grants the anvil arm, getAnvilRecipes returns only the repair recipes, and the
 * book recipes go to scheduleAnvil. The book stream is built while Deferral's snapshotting flag is
 * on. That flag makes the two redirects inside getBookEnchantmentRecipes copy the ingredient
 * collection and replace flatMap with Deferral.oneAtATime. Outside that window both redirects pass
 * straight through to the original calls, so other callers see unchanged behaviour.
 */
package bons.furious.mixin.jei_deferral;

import bons.furious.patch.jei_deferral.Deferral;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.plugins.vanilla.anvil.AnvilRecipeMaker;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * {@link AnvilRecipeMaker#getAnvilRecipes()}: repair recipes are returned right away, while the
 * book enchantment recipes are built over a snapshot of the ingredient list and handed to
 * {@link Deferral} to be produced one item at a time.
 */
@Mixin(value = AnvilRecipeMaker.class, remap = false)
public abstract class AnvilRecipeMakerDeferralMixin {

    @Shadow(remap = false)
    private Stream<IJeiAnvilRecipe> getRepairRecipes() {
        throw new AssertionError();
    }

    @Shadow(remap = false)
    private Stream<IJeiAnvilRecipe> getBookEnchantmentRecipes() {
        throw new AssertionError();
    }

    @Inject(method = "getAnvilRecipes()Ljava/util/List;", at = @At("HEAD"), cancellable = true, remap = false)
    private void bons$deferBookRecipes(CallbackInfoReturnable<List<IJeiAnvilRecipe>> cir) {
        // A false result returns without cancelling, so JEI builds and returns the full list as
        // usual.
        if (!Deferral.takeAnvilArm()) {
            return;
        }
        // The repairs are collected into a list because the same list is both returned and counted
        // for scheduleAnvil.
        List<IJeiAnvilRecipe> repairs = this.getRepairRecipes().toList();
        // While snapshotting, the redirects below copy the ingredients and make the stream lazy.
        Stream<IJeiAnvilRecipe> books;
        Deferral.snapshotting(true);
        // The finally block turns snapshotting off even if building the stream throws. Without it,
        // later callers would keep getting copied ingredients and per-item streams.
        try {
            books = this.getBookEnchantmentRecipes();
        } finally {
            Deferral.snapshotting(false);
        }
        // Only the stream is handed over. Because of the flatMap redirect, book recipes come from
        // Deferral.oneAtATime as it is pulled.
        Deferral.scheduleAnvil(books, repairs.size());
        cir.setReturnValue(repairs);
    }

    @Redirect(
        method = "getBookEnchantmentRecipes()Ljava/util/stream/Stream;",
        at = @At(value = "INVOKE", target = "Lmezz/jei/api/runtime/IIngredientManager;getAllItemStacks()Ljava/util/Collection;", remap = false),
        remap = false
    )
    private Collection<ItemStack> bons$snapshotBookIngredients(IIngredientManager ingredientManager) {
        Collection<ItemStack> all = ingredientManager.getAllItemStacks();
        // List.copyOf fixes the ingredient set when the stream is built, so later changes to the
        // manager's collection cannot reach the deferred work.
        return Deferral.snapshotting() ? List.copyOf(all) : all;
    }

    @Redirect(
        method = "getBookEnchantmentRecipes()Ljava/util/stream/Stream;",
        at = @At(value = "INVOKE", target = "Ljava/util/stream/Stream;flatMap(Ljava/util/function/Function;)Ljava/util/stream/Stream;", remap = false),
        remap = false
    )
    private Stream<IJeiAnvilRecipe> bons$oneBookRecipeAtATime(
        Stream<ItemStack> stacks, Function<ItemStack, Stream<IJeiAnvilRecipe>> mapper
    ) {
        if (!Deferral.snapshotting()) {
            return stacks.flatMap(mapper);
        }
        // The iterator is taken here, so Deferral.oneAtATime draws items from the source stream
        // one by one rather than through flatMap.
        return Deferral.oneAtATime(stacks.iterator(), mapper);
    }
}
