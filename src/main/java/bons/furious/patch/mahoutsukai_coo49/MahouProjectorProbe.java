package bons.furious.patch.mahoutsukai_coo49;

import bons.furious.guard.Fingerprint;

import java.util.List;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.service.MixinService;

/**
 * Records, for each probe mixin, whether the enchantment methods of its target
 * still have the structure of the shipped bytecode. {@link MahouProjector}
 * uses its shortcut only when all five probes passed.
 */
public final class MahouProjectorProbe {

    /**
     * Each probe has its own bit, so ALL is 31.
     */
    public static final int PROBE_EFFECT_UTIL = 1;
    public static final int PROBE_HELPER = 2;
    public static final int PROBE_STACK = 4;
    public static final int PROBE_FORGE_STACK = 8;
    public static final int PROBE_FORGE_ITEM = 16;

    public static final int ALL = PROBE_EFFECT_UTIL | PROBE_HELPER | PROBE_STACK
            | PROBE_FORGE_STACK | PROBE_FORGE_ITEM;

    static final String STACK = "Lnet/minecraft/world/item/ItemStack;";
    static final String ENCH = "Lnet/minecraft/world/item/enchantment/Enchantment;";

    /** Probes whose target matched the shipped bytecode. */
    static volatile int bits;

    /** Probes whose target did not match or could not be compared. */
    static volatile int refused;

    /** The most recent refusal reason. */
    static volatile String note = "";

    private MahouProjectorProbe() {}

    /** Names the probes not proven, and the last refusal reason. */
    static String why() {
        final int b = bits;
        final StringBuilder sb = new StringBuilder();
        if ((b & PROBE_EFFECT_UTIL) == 0) sb.append(" EffectUtil");
        if ((b & PROBE_HELPER) == 0) sb.append(" EnchantmentHelper");
        if ((b & PROBE_STACK) == 0) sb.append(" ItemStack");
        if ((b & PROBE_FORGE_STACK) == 0) sb.append(" IForgeItemStack");
        if ((b & PROBE_FORGE_ITEM) == 0) sb.append(" IForgeItem");
        // For example, bits 23 (16+4+2+1) gives "not proven as shipped: IForgeItemStack".
        return "not proven as shipped:" + sb + (note.isEmpty() ? "" : "; " + note);
    }

    /** The class as shipped, from the bytecode provider, or {@code null} when unavailable. */
    static ClassNode shipped(final String internal) {
        try {
            // The bytecode provider is asked with a dotted name, so the internal slashes are
            // replaced.
            return MixinService.getService().getBytecodeProvider()
                    .getClassNode(internal.replace('/', '.'));
        } catch (final Throwable t) {
            return null;
        }
    }

    static MethodNode method(final ClassNode cn, final String name, final String desc) {
        if (cn == null) return null;
        for (final MethodNode m : cn.methods) {
            // Both name and descriptor must match, which separates overloads.
            if (m.name.equals(name) && m.desc.equals(desc)) return m;
        }
        return null;
    }

    /** Whether both versions of the method exist and carry the same structure. */
    static boolean same(final ClassNode shipped, final ClassNode received, final String name, final String desc) {
        final MethodNode shippedMethod = method(shipped, name, desc);
        final MethodNode receivedMethod = method(received, name, desc);
        // A method missing from either side counts as changed.
        return shippedMethod != null && receivedMethod != null
                && Fingerprint.of(shippedMethod).equals(Fingerprint.of(receivedMethod));
    }

    /** The first mismatch among the (name, desc) pairs, or {@code null} when all match. */
    static String check(final String label, final ClassNode shipped, final ClassNode received,
                        final String... pairs) {
        // A shipped class that cannot be read refuses the probe.
        if (shipped == null) return label + " as shipped could not be read";
        // Pairs are read two at a time. A trailing odd element is ignored.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (!same(shipped, received, pairs[i], pairs[i + 1])) {
                // Only the first mismatch is reported.
                return label + "." + pairs[i] + " is changed by another mod";
            }
        }
        return null;
    }

    /** The verdict for one probe: {@code null} when its target matches the shipped bytecode. */
    static String verdict(final String mixin, final ClassNode shipped, final ClassNode received) {
        switch (mixin) {
            case "MahouEffectUtilProbeMixin" -> {
                return check("EffectUtil", shipped, received,
                        "hasEnchantment",
                        "(" + STACK + ENCH + ")Z",
                        "getEnchantmentLevel",
                        "(" + STACK + ENCH + ")I");
            }
            case "MahouEnchantmentHelperProbeMixin" -> {
                return check("EnchantmentHelper", shipped, received,
                        "m_44843_",
                        "(" + ENCH + STACK + ")I",
                        "getTagEnchantmentLevel",
                        "(" + ENCH + STACK + ")I");
            }
            case "MahouItemStackProbeMixin" -> {
                return check("ItemStack", shipped, received,
                        "m_41783_", "()Lnet/minecraft/nbt/CompoundTag;",
                        "m_41785_", "()Lnet/minecraft/nbt/ListTag;",
                        "m_41619_", "()Z",
                        "m_41720_", "()Lnet/minecraft/world/item/Item;");
            }
            case "MahouForgeItemStackProbeMixin" -> {
                return check("IForgeItemStack", shipped, received,
                        "getEnchantmentLevel", "(" + ENCH + ")I");
            }
            case "MahouForgeItemProbeMixin" -> {
                return check("IForgeItem", shipped, received,
                        "getEnchantmentLevel", "(" + STACK + ENCH + ")I");
            }
            default -> {
                // record never gets here, because bitOf gives 0 for the same names and record
                // returns first.
                return "unknown probe " + mixin;
            }
        }
    }

    static int bitOf(final String mixin) {
        return switch (mixin) {
            case "MahouEffectUtilProbeMixin" -> PROBE_EFFECT_UTIL;
            case "MahouEnchantmentHelperProbeMixin" -> PROBE_HELPER;
            case "MahouItemStackProbeMixin" -> PROBE_STACK;
            case "MahouForgeItemStackProbeMixin" -> PROBE_FORGE_STACK;
            case "MahouForgeItemProbeMixin" -> PROBE_FORGE_ITEM;
            default -> 0;
        };
    }

    /**
     * Records one probe: compares the received target with its shipped
     * bytecode and sets the probe's bit as passed or refused.
     */
    public static void record(final String mixin, final ClassNode received) {
        final int bit = bitOf(mixin);
        // An unknown probe or a missing class sets no bit either way.
        if (bit == 0 || received == null) return;
        String v;
        try {
            v = verdict(mixin, shipped(received.name), received);
        } catch (final Throwable t) {
            // A failed compare counts as a refusal, and its reason is kept.
            v = mixin + " could not compare (" + t + ")";
        }
        // The lock keeps the note and the bit updates together. A volatile |= is not atomic when
        // probes are recorded from several threads.
        synchronized (MahouProjectorProbe.class) {
            if (v == null) bits |= bit;
            else {
                note = v;
                // Bits are never cleared, so one refusal keeps the precheck mixin out for the run.
                refused |= bit;
            }
        }
    }

    /** Whether any probe was refused. */
    static boolean anyRefused() {
        return refused != 0;
    }
}
