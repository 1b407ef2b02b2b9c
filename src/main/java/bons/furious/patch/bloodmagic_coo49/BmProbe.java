package bons.furious.patch.bloodmagic_coo49;

import bons.furious.guard.Fingerprint;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.service.MixinService;

/**
 * Checks that {@code RecipeManager.getAllRecipesFor} and {@code RecipeManager.byType} are unchanged from the class as
 * shipped, and records the answer.
 */
public final class BmProbe {

    static final String MANAGER = "net/minecraft/world/item/crafting/RecipeManager";

    static final String ALL = "m_44013_";
    static final String ALL_DESC = "(Lnet/minecraft/world/item/crafting/RecipeType;)Ljava/util/List;";
    static final String BY_TYPE = "m_44054_";
    static final String BY_TYPE_DESC = "(Lnet/minecraft/world/item/crafting/RecipeType;)Ljava/util/Map;";

    /**
     * Stays false until record or set raises it. arcList takes the shipped lookup while it is
     * false.
     */
    static volatile boolean ok;
    /** Why the probe did not pass. */
    static volatile String note = "its probe did not run (the switch is off or its guard does not match)";

    private BmProbe() {}

    /** The class as shipped, or null when it could not be read. */
    static ClassNode shipped(String internalName) {
        try {
            // The bytecode provider is given a dotted class name, so the slashes in the internal
            // name are replaced.
            return MixinService.getService().getBytecodeProvider().getClassNode(internalName.replace('/', '.'));
        } catch (Throwable t) {
            // Any throwable counts as unreadable, and verdict turns that into its own note.
            return null;
        }
    }

    static MethodNode method(ClassNode node, String name, String desc) {
        if (node == null) return null;
        for (var m : node.methods) if (m.name.equals(name) && m.desc.equals(desc)) return m;
        return null;
    }

    /** {@code true} when the method is present on both sides and both have the same fingerprint. */
    static boolean same(ClassNode shipped, ClassNode live, String name, String desc) {
        MethodNode a = method(shipped, name, desc);
        MethodNode b = method(live, name, desc);
        // A method missing on either side counts as changed.
        return a != null && b != null && Fingerprint.of(a).equals(Fingerprint.of(b));
    }

    /** {@code null} when both methods match the shipped ones, otherwise the note naming why they do not. */
    public static String verdict(ClassNode shipped, ClassNode live) {
        if (shipped == null) return "RecipeManager as shipped could not be read";
        if (!same(shipped, live, ALL, ALL_DESC)) return "RecipeManager.getAllRecipesFor is changed by another mod";
        if (!same(shipped, live, BY_TYPE, BY_TYPE_DESC)) return "RecipeManager.byType is changed by another mod";
        return null;
    }

    /** Records whether the live {@code RecipeManager} matches the shipped one. Never throws. */
    static void record(ClassNode liveRecipeManager) {
        try {
            String drift = verdict(shipped(liveRecipeManager.name), liveRecipeManager);
            // A mismatch only replaces the note. It never lowers ok, which only set can do.
            if (drift == null) ok = true;
            else note = drift;
        } catch (Throwable t) {
            note = "the probe failed: " + t;
        }
    }

    /**
     * A null reason is stored as an empty note.
     */
    public static void set(boolean applies, String why) { ok = applies; note = why == null ? "" : why; }
    public static boolean ok() { return ok; }
    public static String note() { return note; }
}
