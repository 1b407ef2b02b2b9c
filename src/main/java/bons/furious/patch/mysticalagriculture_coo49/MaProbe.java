/*
 * Checks whether RecipeManager.getRecipeFor, its filter lambda and byType, Ingredient.test and
 * both SoulExtractionRecipe.matches overloads still match the shipped class. record is handed a
 * probe target's loaded class node, reads the shipped class through MixinService, and compares
 * each method by Fingerprint. It then either ORs the probe's bit into the shared bits field or
 * stores a reason in note, with by and mergedBy naming the MixinMerged mixins involved. why and
 * bits() read that state later, and probe overwrites it.
 */
package bons.furious.patch.mysticalagriculture_coo49;

import bons.furious.guard.Fingerprint;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Handle;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.service.MixinService;

/**
 * Whether another mod has changed the methods the crafting patches rely on. Each
 * probe compares the loaded class against the class as shipped, read through
 * MixinService, and records a bit when its methods are unchanged, or a note naming
 * what changed them.
 */
public final class MaProbe {

    /** Bits of the probes that found their methods unchanged. */
    static volatile int bits;

    /** The last reason a probe found a change. */
    static volatile String note = "";

    /**
     * Each probe owns one bit, so PROBE_ALL is 7, and bits equal to 7 means all three probes found
     * their methods unchanged.
     */
    public static final int PROBE_MANAGER = 1;
    public static final int PROBE_INGREDIENT = 2;
    public static final int PROBE_SOUL_RECIPE = 4;
    public static final int PROBE_ALL =
            PROBE_MANAGER | PROBE_INGREDIENT | PROBE_SOUL_RECIPE;

    private MaProbe() {}

    static final String MANAGER = "net/minecraft/world/item/crafting/RecipeManager";
    /** Its {@code getRecipeFor} is where the look-up runs. */
    static final String GET_RECIPE_FOR = "m_44015_";
    static final String GET_RECIPE_FOR_DESC = "(Lnet/minecraft/world/item/crafting/RecipeType;"
            + "Lnet/minecraft/world/Container;Lnet/minecraft/world/level/Level;)Ljava/util/Optional;";
    /** Its {@code byType} is the method that returns the candidates. */
    static final String BY_TYPE = "m_44054_";
    static final String BY_TYPE_DESC =
            "(Lnet/minecraft/world/item/crafting/RecipeType;)Ljava/util/Map;";
    static final String TEST = "test";
    static final String TEST_DESC = "(Lnet/minecraft/world/item/ItemStack;)Z";
    static final String MATCHES = "m_5818_";
    static final String MATCHES_DESC = "(Lnet/minecraft/world/Container;Lnet/minecraft/world/level/Level;)Z";
    static final String MATCHES_HANDLER = "matches";
    static final String MATCHES_HANDLER_DESC = "(Lnet/minecraftforge/items/IItemHandler;II)Z";

    /** The class as shipped, or null when it cannot be read. */
    static ClassNode shipped(String internalName) {
        try {
            return MixinService.getService().getBytecodeProvider()
                    .getClassNode(internalName.replace('/', '.'));
        } catch (Throwable t) {
            return null;
        }
    }

    static MethodNode method(ClassNode node, String name, String desc) {
        if (node == null) return null;
        for (MethodNode candidate : node.methods) {
            if (candidate.name.equals(name) && candidate.desc.equals(desc)) return candidate;
        }
        return null;
    }

    /** Whether a method is present and alike in the shipped and the loaded class. */
    static boolean same(ClassNode original, ClassNode current, String name, String desc) {
        MethodNode first = method(original, name, desc);
        MethodNode second = method(current, name, desc);
        // A method missing from either class counts as changed, so a renamed or removed method
        // fails the probe instead of passing it.
        return first != null && second != null
                && Fingerprint.of(first).equals(Fingerprint.of(second));
    }

    /** The name and descriptor of the first RecipeManager lambda the method creates. */
    static String[] lambda(MethodNode method) {
        if (method == null) return null;
        // For a LambdaMetafactory call site the second bootstrap argument is the implementation
        // method's handle. Only handles owned by RecipeManager count, and the first one found
        // wins.
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof InvokeDynamicInsnNode indy
                    && indy.bsmArgs.length >= 2
                    && indy.bsmArgs[1] instanceof Handle handle
                    && handle.getOwner().equals(MANAGER)) {
                return new String[] {handle.getName(), handle.getDesc()};
            }
        }
        return null;
    }

    /**
     * The checks run in a fixed order and the first failure's reason is returned. Null means
     * getRecipeFor, the lambda it creates and byType all match the shipped class.
     */
    public static String manager(ClassNode original, ClassNode current) {
        if (original == null) return "RecipeManager as shipped could not be read";
        if (!same(original, current, GET_RECIPE_FOR, GET_RECIPE_FOR_DESC))
            return "RecipeManager.getRecipeFor is changed by another mod"
                    + by(current, GET_RECIPE_FOR, GET_RECIPE_FOR_DESC);
        // The lambda is located in the loaded method and then compared under that name in both
        // classes. A method that creates no RecipeManager lambda also counts as a changed filter.
        String[] lambda = lambda(method(current, GET_RECIPE_FOR, GET_RECIPE_FOR_DESC));
        if (lambda == null || !same(original, current, lambda[0], lambda[1]))
            return "RecipeManager.getRecipeFor's filter is changed by another mod";
        if (!same(original, current, BY_TYPE, BY_TYPE_DESC))
            return "RecipeManager.byType is changed by another mod"
                    + by(current, BY_TYPE, BY_TYPE_DESC);
        return null;
    }

    public static String ingredient(ClassNode original, ClassNode current) {
        if (original == null) return "Ingredient as shipped could not be read";
        return same(original, current, TEST, TEST_DESC)
                ? null : "Ingredient.test is changed by another mod"
                        + by(current, TEST, TEST_DESC);
    }

    public static String soulRecipe(ClassNode original, ClassNode current) {
        if (original == null) return "SoulExtractionRecipe as shipped could not be read";
        if (!same(original, current, MATCHES, MATCHES_DESC))
            return "SoulExtractionRecipe.matches(Container, Level) is changed by another mod"
                    + by(current, MATCHES, MATCHES_DESC);
        if (!same(original, current, MATCHES_HANDLER, MATCHES_HANDLER_DESC))
            return "SoulExtractionRecipe.matches(IItemHandler, int, int) is changed by another mod"
                    + by(current, MATCHES_HANDLER, MATCHES_HANDLER_DESC);
        return null;
    }

    /** The mixins merged into the method or the class's own methods it calls, deduplicated. */
    static String by(ClassNode node, String name, String desc) {
        // Returns a suffix such as " (a.B, c.D)" listing the MixinMerged owners of the method and
        // of the methods it calls on its own class. It returns an empty string when none are
        // found, and a fixed text when the method itself is missing.
        MethodNode method = method(node, name, desc);
        if (method == null) return " (the method is missing)";
        List<String> who = new ArrayList<>();
        String own = mergedBy(method);
        if (own != null) who.add(own);
        for (AbstractInsnNode insn : method.instructions) {
            // Only calls whose owner is this class are followed, and only one level deep. Helpers
            // not found by exact name and descriptor are ignored.
            if (insn instanceof MethodInsnNode call && call.owner.equals(node.name)) {
                MethodNode helper = method(node, call.name, call.desc);
                String by = helper == null ? null : mergedBy(helper);
                if (by != null && !who.contains(by)) who.add(by);
            }
        }
        return who.isEmpty() ? "" : " (" + String.join(", ", who) + ")";
    }

    static String mergedBy(MethodNode method) {
        List<AnnotationNode> notes = new ArrayList<>();
        if (method.visibleAnnotations != null) notes.addAll(method.visibleAnnotations);
        if (method.invisibleAnnotations != null) notes.addAll(method.invisibleAnnotations);
        for (AnnotationNode note : notes) {
            if (!note.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;")
                    || note.values == null) continue;
            // ASM stores annotation values as a flat name, value, name, value list, hence the step
            // of two. With values ["mixin", "x.Y", "priority", 1000] the result is "x.Y".
            for (int i = 0; i + 1 < note.values.size(); i += 2)
                if ("mixin".equals(note.values.get(i)))
                    return String.valueOf(note.values.get(i + 1));
        }
        return null;
    }

    /** Records what a probe mixin's check found for its target class. */
    public static void record(String which, ClassNode node) {
        try {
            // node.name is a slash-separated internal name, which shipped turns into a dotted one.
            // A null result makes every check report that the shipped class could not be read.
            ClassNode original = shipped(node.name);
            int bit;
            String reason;
            // Only the three probe simple names are known, and any other name returns without
            // touching bits or note.
            switch (which) {
                case "RecipeManagerProbeMixin" -> {
                    bit = PROBE_MANAGER;
                    reason = manager(original, node);
                }
                case "IngredientProbeMixin" -> {
                    bit = PROBE_INGREDIENT;
                    reason = ingredient(original, node);
                }
                case "SoulRecipeProbeMixin" -> {
                    bit = PROBE_SOUL_RECIPE;
                    reason = soulRecipe(original, node);
                }
                default -> {
                    return;
                }
            }
            if (reason == null) {
                // The lock makes the read-modify-write of the volatile field atomic, so two probes
                // recording at once cannot lose a bit.
                synchronized (MaProbe.class) {
                    bits |= bit;
                }
            } else {
                // Only the latest failing probe's reason is kept.
                note = reason;
            }
        } catch (Throwable t) {
            // Nothing is recorded.
        }
    }

    /** Why the probed methods are taken as changed. */
    static String why() {
        int result = bits;
        // Zero bits is reported as the probe not running, even when note holds a failure.
        if (result == 0) return "its probe did not run";
        List<String> problems = new ArrayList<>();
        if ((result & PROBE_MANAGER) == 0)
            problems.add("RecipeManager.getRecipeFor is changed by another mod");
        if ((result & PROBE_INGREDIENT) == 0)
            problems.add("Ingredient.test is changed by another mod");
        if ((result & PROBE_SOUL_RECIPE) == 0)
            problems.add("SoulExtractionRecipe.matches is changed by another mod");
        String noted = note;
        // With bits 5 (manager and soul recipe passed) and an empty note, the result is just the
        // Ingredient line. With all bits set and no note it is an empty string.
        return String.join("; ", problems) + (noted.isEmpty() ? "" : " (" + noted + ")");
    }

    /** Sets the probes' bits and note directly. */
    public static void probe(int recordedBits, String recordedNote) {
        // Replaces the recorded state instead of adding to it. A null note becomes empty so that
        // why can call isEmpty on it.
        bits = recordedBits;
        note = recordedNote == null ? "" : recordedNote;
    }

    public static int bits() {
        return bits;
    }
}
