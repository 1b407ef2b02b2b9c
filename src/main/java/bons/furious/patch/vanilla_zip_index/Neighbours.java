package bons.furious.patch.vanilla_zip_index;

import bons.furious.guard.Fingerprint;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * The other mixins applied to FilePackResources, as seen by {@code vanilla_zip_pack_listing_index}.
 * {@link ZipListings#standsDown()} asks {@link #whyNot()} once: ModernFix's own zip index, any
 * mixin not listed in {@link #TESTED}, or a listed one whose {@link #print fingerprint} no longer
 * matches the recorded one makes the switch stand down.
 */
public final class Neighbours {
    /**
     * Compared by dotted class name against the targets Mixin reports; renaming the class means no
     * neighbour is ever found.
     */
    static final String TARGET = "net.minecraft.server.packs.FilePackResources";

    static final String MODERNFIX_ZIP_INDEX = "org.embeddedt.modernfix.common.mixin.perf.resourcepacks.FilePackResourcesMixin";

    /**
     * The neighbours this switch was tested with, mapped to their {@link #print fingerprints}.
     * Anything else stands this switch down.
     */
    public static final Map<String, String> TESTED = Map.of(
        "com.supermartijn642.fusion.mixin.FilePackResourcesMixin",
        "24e7d499bb89939f8f7b1e6b9ff19539ce8480cbf04f32be5fe85c5893797b7e",
        "team.creative.creativecore.mixin.FilePackResourcesAccessor",
        "e9b6b61ceac05128fbe5a55929d9d0d73b58e3bf6bfbb6a6bdb2d461a4f9afb8");

    private Neighbours() {
    }

    /**
     * The first reason to stand down, {@code null} when there is none. Asks Mixin which
     * mixins apply to FilePackResources.
     */
    static String whyNot() {
        Set<IMixinInfo> applying;
        try {
            // Asked on every call. ZipListings keeps only the first answer.
            applying = Mixins.getMixinsForClass(TARGET);
        } catch (Throwable e) {
            // A failed lookup gives no reason, so the switch applies rather than standing down.
            return null; // not answerable
        }
        for (IMixinInfo info : applying) {
            String name = info.getClassName();
            if (ours(name)) continue; // our own mixins never make us stand down
            if (MODERNFIX_ZIP_INDEX.equals(name)) {
                return "ModernFix's FilePackResourcesMixin (stability level BETA) indexes zipped packs itself";
            }
            String problem = problem(name, read(name)); // a new name, or an old one with new contents
            if (problem != null) return problem;
        }
        return null;
    }

    /**
     * These prefixes are skipped before TESTED is looked up, so a mixin under them is never
     * fingerprinted.
     */
    static boolean ours(String name) {
        return name.startsWith("bons.furious.")
            || name.startsWith("bons.pure.")
            || name.startsWith("agentcraft.");
    }

    /**
     * The reason to stand down for {@code name} (as read from {@code node}; a {@code null} node
     * could not be read), {@code null} when it is one of {@link #TESTED} exactly as recorded.
     */
    public static String problem(String name, ClassNode node) {
        // The unlisted check comes first, so an unknown mixin is reported even when its bytes
        // could not be read.
        String fingerprint = TESTED.get(name);
        if (fingerprint == null) {
            return name + " is applied to FilePackResources and was not tested with this switch";
        }
        if (node == null) {
            return name + " could not be read to compare it with the tested build";
        }
        if (!fingerprint.equals(print(node))) {
            return name + " differs from the build this switch was tested with";
        }
        return null;
    }

    /**
     * Fingerprints a class: one line per method with its name, descriptor, {@link Fingerprint}
     * and annotations, the lines sorted and hashed with SHA-256 into lowercase hex.
     */
    public static String print(ClassNode node) {
        List<String> lines = new ArrayList<>();
        // Only methods go into the fingerprint. Fields and class-level annotations can change
        // without changing the hash.
        for (MethodNode method : node.methods) {
            // For a method named apply with descriptor (I)V, the line starts "apply(I)V " and then
            // the Fingerprint, followed by " @" and each annotation.
            StringBuilder line = new StringBuilder(method.name).append(method.desc)
                .append(' ').append(Fingerprint.of(method));
            annotations(line, method.visibleAnnotations);
            // Invisible annotations always follow visible ones, so moving an annotation between
            // the two changes the line.
            annotations(line, method.invisibleAnnotations);
            lines.add(line.toString());
        }
        Collections.sort(lines); // independent of method order
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(64);
            // The mask drops sign extension: byte -1 gives 15 and 15, written "ff". 32 digest
            // bytes give 64 characters.
            for (byte b : digest) hex.append(Character.forDigit(b >> 4 & 15, 16)).append(Character.forDigit(b & 15, 16));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e); // SHA-256 ships with every JVM
        }
    }

    private static void annotations(StringBuilder line, List<AnnotationNode> annotations) {
        if (annotations == null) return;
        for (AnnotationNode annotation : annotations) {
            line.append(" @");
            value(line, annotation);
        }
    }

    private static void value(StringBuilder line, Object v) {
        // values alternates name and value. A value {"method", "x"} prints as desc(method=x,). A
        // trailing odd element is ignored.
        if (v instanceof AnnotationNode a) {
            line.append(a.desc).append('(');
            if (a.values != null) {
                for (int i = 0; i + 1 < a.values.size(); i += 2) {
                    line.append(a.values.get(i)).append('=');
                    value(line, a.values.get(i + 1));
                    line.append(',');
                }
            }
            line.append(')');
        } else if (v instanceof List<?> list) {
            line.append('[');
            for (Object item : list) {
                value(line, item);
                line.append(',');
            }
            line.append(']');
        } else if (v instanceof String[] enumReference) {
            line.append(enumReference[0]).append('.').append(enumReference[1]);
        } else if (v instanceof Type type) {
            line.append(type.getDescriptor());
        } else {
            line.append(v);
        }
    }

    private static ClassNode read(String name) {
        try {
            // Reads the bytes through Mixin's service, without loading the class.
            return MixinService.getService().getBytecodeProvider().getClassNode(name);
        } catch (Throwable e) {
            return null; // not readable; the caller stands this switch down either way
        }
    }
}
