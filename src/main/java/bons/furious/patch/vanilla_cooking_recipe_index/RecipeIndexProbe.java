/*
 * Checks whether selected recipe methods, as loaded after all mixins ran, still match their
 * shipped bytecode. record is the entry point: it reads the shipped class through the Mixin
 * bytecode provider and runs the check for the named probe (manager, cooking or ingredient). Each
 * check compares Fingerprint values of method bodies found by name and descriptor, and returns
 * null on a match or a message otherwise. A pass sets that probe's bit in bits and a failure
 * stores its message in note; both are static fields readable from other classes in the package.
 */
package bons.furious.patch.vanilla_cooking_recipe_index;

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
 * Compares the applied target classes against their shipped bytecode and records which checks passed.
 */
public final class RecipeIndexProbe {

    /**
     * Pass mask: 1 for RecipeManager, 2 for AbstractCookingRecipe and 4 for Ingredient, so 7 means
     * all three passed; record only sets bits, never clears them.
     */
    static volatile int bits;
    /**
     * Message of the latest failed check; a later failure overwrites an earlier one.
     */
    static volatile String note = "";

    /**
     * Internal name with slashes, the form a Handle owner uses.
     */
    static final String MANAGER = "net/minecraft/world/item/crafting/RecipeManager";
    // SRG names and descriptors of the checked methods
    static final String GET_RECIPE_FOR = "m_44015_";
    static final String GET_RECIPE_FOR_DESC =
        "(Lnet/minecraft/world/item/crafting/RecipeType;Lnet/minecraft/world/Container;" + //
        "Lnet/minecraft/world/level/Level;)Ljava/util/Optional;";
    static final String BY_TYPE = "m_44054_";
    static final String BY_TYPE_DESC = "(Lnet/minecraft/world/item/crafting/RecipeType;)Ljava/util/Map;";
    static final String MATCHES = "m_5818_";
    static final String MATCHES_DESC = "(Lnet/minecraft/world/Container;Lnet/minecraft/world/level/Level;)Z";
    static final String TEST = "test";
    static final String TEST_DESC = "(Lnet/minecraft/world/item/ItemStack;)Z";
    static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";

    private RecipeIndexProbe() {}

    /**
     * The class as read from its original bytecode, or null when it cannot be read.
     */
    static ClassNode shipped(final String className) {
        try {
            // The provider takes a dotted name, so internal names are converted; any Throwable
            // becomes null, which the checks report as unreadable.
            return MixinService.getService().getBytecodeProvider().getClassNode(className.replace('/', '.'));
        } catch (final Throwable t) {
            return null;
        }
    }

    /**
     * Matching both name and descriptor keeps overloads apart; a null class yields null.
     */
    static MethodNode method(final ClassNode cn, final String name, final String desc) {
        if (cn == null) {
            return null;
        }
        for (final MethodNode mn : cn.methods) {
            if (mn.name.equals(name) && mn.desc.equals(desc)) {
                return mn;
            }
        }
        return null;
    }

    static boolean same(final ClassNode shipped, final ClassNode loaded, final String name, final String desc) {
        final MethodNode a = method(shipped, name, desc);
        final MethodNode b = method(loaded, name, desc);
        // A method missing from either class counts as different, even when it is missing from
        // both.
        return a != null && b != null && Fingerprint.of(a).equals(Fingerprint.of(b));
    }

    /**
     * Name and descriptor of the first {@code RecipeManager} method handle passed to an invokedynamic in the method, or null when there is none.
     */
    static String[] lambda(final MethodNode method) {
        if (method == null) {
            return null;
        }
        // Only the first RecipeManager handle is returned; for a lambda built by
        // LambdaMetafactory, bootstrap argument 1 is the implementation method handle.
        for (final AbstractInsnNode insn : method.instructions) {
            if (insn instanceof InvokeDynamicInsnNode id //
                    && id.bsmArgs.length >= 2 //
                    && id.bsmArgs[1] instanceof Handle h //
                    && h.getOwner().equals(MANAGER)) {
                return new String[] { h.getName(), h.getDesc() };
            }
        }
        return null;
    }

    /**
     * Null when {@code getRecipeFor}, its filter lambda and {@code byType} match the shipped bytecode; otherwise the reason they do not.
     */
    public static String manager(final ClassNode shipped, final ClassNode loaded) {
        // Checks run in order, and the first failure's message is returned.
        if (shipped == null) {
            return "RecipeManager as shipped could not be read";
        } else if (!same(shipped, loaded, GET_RECIPE_FOR, GET_RECIPE_FOR_DESC)) {
            return "RecipeManager.getRecipeFor is changed by another mod";
        }
        // The handle is taken from the loaded body; since getRecipeFor already matched the shipped
        // one, it names the same synthetic method in both classes. A body with no such handle
        // fails.
        final String[] filter = lambda(method(loaded, GET_RECIPE_FOR, GET_RECIPE_FOR_DESC));
        if (filter == null || !same(shipped, loaded, filter[0], filter[1])) {
            return "RecipeManager.getRecipeFor's filter is changed by another mod";
        } else if (!same(shipped, loaded, BY_TYPE, BY_TYPE_DESC)) {
            return "RecipeManager.byType is changed by another mod";
        } else {
            return null;
        }
    }

    public static String cooking(final ClassNode shipped, final ClassNode loaded) {
        if (shipped == null) {
            return "AbstractCookingRecipe as shipped could not be read";
        } else {
            return same(shipped, loaded, MATCHES, MATCHES_DESC) ? null : "AbstractCookingRecipe.matches is changed by another mod";
        }
    }

    public static String ingredient(final ClassNode shipped, final ClassNode loaded) {
        if (shipped == null) {
            return "Ingredient as shipped could not be read";
        }

        final MethodNode a = method(shipped, TEST, TEST_DESC);
        final MethodNode b = method(loaded, TEST, TEST_DESC);
        // Unlike same, a missing method gets its own message rather than the changed one.
        if (a == null || b == null) {
            return "Ingredient.test is missing";
        }
        if (Fingerprint.of(a).equals(Fingerprint.of(b))) {
            return null;
        }

        // The responsible mixins are looked up only when the bodies differ.
        final List<String> culprits = changedBy(loaded, b);
        // With culprits a.X and b.Y the message ends in " (a.X, b.Y)"; an empty list leaves the
        // bare message.
        return "Ingredient.test is changed by another mod" + (culprits.isEmpty() ? "" : " (" + String.join(", ", culprits) + ")");
    }

    /**
     * The mixins named by {@code MixinMerged} on the body itself and on every method of the same class that the body calls.
     */
    static List<String> changedBy(final ClassNode cls, final MethodNode body) {
        // Order is the body's own mixin first, then callees in call order with repeats dropped;
        // only calls owned by the same class count, and callees' own calls are not followed.
        final List<String> out = new ArrayList<>();
        final String self = mergedBy(body);
        if (self != null) {
            out.add(self);
        }
        for (final AbstractInsnNode insn : body.instructions) {
            if (insn instanceof MethodInsnNode mi && mi.owner.equals(cls.name)) {
                final MethodNode callee = method(cls, mi.name, mi.desc);
                final String merged = callee == null ? null : mergedBy(callee);
                if (merged != null && !out.contains(merged)) {
                    out.add(merged);
                }
            }
        }
        return out;
    }

    static List<String> ops(final MethodNode method) {
        final List<String> out = new ArrayList<>();
        for (final AbstractInsnNode insn : method.instructions) {
            // Labels, line numbers and frames have opcode -1 and are skipped, so only real
            // instructions are listed.
            if (insn.getOpcode() < 0) {
                continue;
            }
            out.add(op(insn));
        }
        return out;
    }

    static String op(final AbstractInsnNode insn) {
        if (insn instanceof MethodInsnNode mi) {
            // Method calls keep owner, name and descriptor, e.g. "182 owner.name(desc)" for
            // invokevirtual; every other instruction keeps only its opcode, so field and constant
            // operands are dropped.
            return insn.getOpcode() + " " + mi.owner + "." + mi.name + mi.desc;
        }
        return String.valueOf(insn.getOpcode());
    }

    static boolean isReturn(final int opcode) {
        // 0xAC to 0xB1 span IRETURN, LRETURN, FRETURN, DRETURN, ARETURN and RETURN.
        return opcode >= 0xAC && opcode <= 0xB1;
    }

    static String mergedBy(final MethodNode method) {
        // MixinMerged may be kept as a visible or an invisible annotation
        final List<AnnotationNode> all = new ArrayList<>();
        if (method.visibleAnnotations != null) {
            all.addAll(method.visibleAnnotations);
        }
        if (method.invisibleAnnotations != null) {
            all.addAll(method.invisibleAnnotations);
        }
        for (final AnnotationNode an : all) {
            if (!an.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;") || an.values == null) {
                continue;
            }
            // values alternates name and value, so it is read in pairs, and the i + 1 bound stops
            // at an unpaired trailing entry. The first annotation carrying a mixin value wins,
            // visible ones before invisible.
            for (int i = 0; i + 1 < an.values.size(); i += 2) {
                if ("mixin".equals(an.values.get(i))) {
                    return String.valueOf(an.values.get(i + 1));
                }
            }
        }
        return null;
    }

    public static void record(final String probe, final ClassNode loaded) {
        final int bit;
        final String problem;

        // Any Throwable while reading or checking leaves bits and note untouched, as does an
        // unknown probe name.
        try {
            final ClassNode shipped = RecipeIndexProbe.shipped(loaded.name);
            switch (probe) {
                case "RecipeManagerIndexMixin":
                    bit = 1;
                    problem = RecipeIndexProbe.manager(shipped, loaded);
                    break;
                case "AbstractCookingRecipeProbeMixin":
                    bit = 2;
                    problem = RecipeIndexProbe.cooking(shipped, loaded);
                    break;
                case "IngredientProbeMixin":
                    bit = 4;
                    problem = RecipeIndexProbe.ingredient(shipped, loaded);
                    break;
                default:
                    return;
            }
        } catch (final Throwable t) {
            return;
        }
        if (problem == null) {
            // The |= reads and then writes, which volatile alone does not make atomic, so
            // concurrent records lock on the class.
            synchronized (RecipeIndexProbe.class) {
                bits |= bit;
            }
        } else {
            note = problem;
        }
    }
}
