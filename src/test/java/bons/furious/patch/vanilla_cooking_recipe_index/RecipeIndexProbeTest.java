/*
 * Checks RecipeIndexProbe's comparison of a class as loaded against the class as shipped, reading
 * both as ASM ClassNode trees from the classpath. read() parses a fresh copy each time, so one
 * copy can be edited while another stays as shipped, and change() edits a method the way another
 * mod's mixin would. Each check returns null when the bodies agree; otherwise it returns a message
 * that names the changed method, the lookup's filter lambda, the table method, or the mixin that
 * merged into it.
 */
package bons.furious.patch.vanilla_cooking_recipe_index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;

class RecipeIndexProbeTest {

    static ClassNode read(Class<?> type) throws Exception {
        // getResourceAsStream with the simple name resolves against the class's own package, and
        // accept with flags 0 keeps the full method bodies.
        try (InputStream in = type.getResourceAsStream(type.getSimpleName() + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            return node;
        }
    }

    /** What another mod's mixin leaves behind: a changed body marked as merged by it. */
    static void change(MethodNode method, String mixin) {
        // A leading NOP is enough for the tests to expect a body that differs from the shipped
        // one.
        method.instructions.insert(new InsnNode(Opcodes.NOP));
        if (mixin != null) {
            // With a mixin name, the method also gets a MixinMerged annotation, and its mixin
            // value is expected in the message; values alternates name and value as ASM requires,
            // and any existing visible annotations are replaced.
            AnnotationNode merged = new AnnotationNode("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;");
            merged.values = new ArrayList<>(List.of("mixin", mixin, "priority", 1000));
            method.visibleAnnotations = new ArrayList<>(List.of(merged));
        }
    }

    @Test
    void theManagerPassesOnlyWhileLookupFilterAndTableAreAsShipped() throws Exception {
        ClassNode shipped = read(RecipeManager.class);
        // Two unchanged reads compare equal, so no message comes back.
        assertNull(RecipeIndexProbe.manager(shipped, read(RecipeManager.class)));
        // A null shipped class gives the could-not-be-read message instead of a comparison.
        assertEquals("RecipeManager as shipped could not be read", RecipeIndexProbe.manager(null, read(RecipeManager.class)));

        ClassNode lookup = read(RecipeManager.class);
        change(RecipeIndexProbe.method(lookup, RecipeIndexProbe.GET_RECIPE_FOR, RecipeIndexProbe.GET_RECIPE_FOR_DESC), null);
        assertEquals("RecipeManager.getRecipeFor is changed by another mod", RecipeIndexProbe.manager(shipped, lookup));

        ClassNode filter = read(RecipeManager.class);
        // lambda() returns the name and descriptor of the filter method that getRecipeFor refers
        // to, so that method can be changed on its own.
        String[] lambda = RecipeIndexProbe.lambda(RecipeIndexProbe.method(filter, RecipeIndexProbe.GET_RECIPE_FOR, RecipeIndexProbe.GET_RECIPE_FOR_DESC));
        change(RecipeIndexProbe.method(filter, lambda[0], lambda[1]), null);
        assertEquals("RecipeManager.getRecipeFor's filter is changed by another mod", RecipeIndexProbe.manager(shipped, filter));

        ClassNode table = read(RecipeManager.class);
        change(RecipeIndexProbe.method(table, RecipeIndexProbe.BY_TYPE, RecipeIndexProbe.BY_TYPE_DESC), null);
        assertEquals("RecipeManager.byType is changed by another mod", RecipeIndexProbe.manager(shipped, table));
    }

    @Test
    void changedCookingAndIngredientChecksSayWhatChanged() throws Exception {
        ClassNode cooking = read(AbstractCookingRecipe.class);
        // An unchanged AbstractCookingRecipe passes; a NOP added to matches is reported by name.
        assertNull(RecipeIndexProbe.cooking(read(AbstractCookingRecipe.class), cooking));
        change(RecipeIndexProbe.method(cooking, RecipeIndexProbe.MATCHES, RecipeIndexProbe.MATCHES_DESC), null);
        assertEquals("AbstractCookingRecipe.matches is changed by another mod", RecipeIndexProbe.cooking(read(AbstractCookingRecipe.class), cooking));

        ClassNode ingredient = read(Ingredient.class);
        assertNull(RecipeIndexProbe.ingredient(read(Ingredient.class), ingredient));
        // The mixin named in the MixinMerged annotation is appended in parentheses.
        change(RecipeIndexProbe.method(ingredient, RecipeIndexProbe.TEST, RecipeIndexProbe.TEST_DESC), "other.mod.mixin.IngredientMixin");
        assertEquals("Ingredient.test is changed by another mod (other.mod.mixin.IngredientMixin)",
                RecipeIndexProbe.ingredient(read(Ingredient.class), ingredient));
        // Once test is removed from the loaded copy, the probe reports it as missing instead of
        // changed.
        ingredient.methods.removeIf(m -> m.name.equals(RecipeIndexProbe.TEST) && m.desc.equals(RecipeIndexProbe.TEST_DESC));
        assertEquals("Ingredient.test is missing", RecipeIndexProbe.ingredient(read(Ingredient.class), ingredient));
    }
}
