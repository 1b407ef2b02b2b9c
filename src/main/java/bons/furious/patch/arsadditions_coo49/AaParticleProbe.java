/*
 * Inspects transformed class bytecode to confirm that the listed particle methods, which the far
 * gate relies on, exist and are not altered by foreign mixins. verdict looks up each probed name
 * and descriptor and rejects the probe when a mixin outside ALLOWED merged that method. It also
 * rejects it when the method directly calls a method of the same class that such a mixin merged.
 * record turns the verdict into one of two flags and keeps the latest failure text in note. ok
 * needs both flags, so a failing or unprobed class keeps the gate closed.
 */
package bons.furious.patch.arsadditions_coo49;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Checks the bytecode of LevelRenderer and ClientLevel: the probed particle
 * methods must exist and must not be replaced or changed by mixins other than
 * the allowed ones.
 */
public final class AaParticleProbe {
    /**
     * Mixin places this annotation on members it merges into a target, and mergedBy reads the
     * annotation's mixin entry.
     */
    static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

    /** Mixins whose merged methods do not count against the probes. */
    static final Set<String> ALLOWED = Set.of(
            "org.valkyrienskies.mod.mixin.feature.transform_particles.MixinLevelRenderer");

    /**
     * Each row is a method name and a JVM descriptor, and both must match exactly for a probe to
     * find its method.
     */
    public static final String[][] LEVEL_RENDERER = {
            {"m_109743_", "(Lnet/minecraft/core/particles/ParticleOptions;ZDDDDDD)V"},
            {"m_109752_", "(Lnet/minecraft/core/particles/ParticleOptions;ZZDDDDDD)V"},
            {"m_109804_",
             "(Lnet/minecraft/core/particles/ParticleOptions;ZZDDDDDD)Lnet/minecraft/client/particle/Particle;"},
            {"m_109767_", "(Z)Lnet/minecraft/client/ParticleStatus;"}
    };
    public static final String[][] CLIENT_LEVEL = {
            {"m_7106_", "(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"}
    };

    private static volatile boolean levelRendererOk;
    private static volatile boolean clientLevelOk;
    /**
     * This text stays until a probe fails, because a pass never overwrites it.
     */
    private static volatile String note = "its probes did not run";

    private AaParticleProbe() {}

    /** The mixin that merged the method, or null when none did. */
    static String mergedBy(MethodNode method) {
        // Visible annotations are searched before invisible ones, and the first mixin entry found
        // wins; either list may be null.
        for (List<AnnotationNode> annotations : Arrays.asList(
                method.visibleAnnotations, method.invisibleAnnotations)) {
            if (annotations == null) {
                continue;
            }
            for (AnnotationNode annotation : annotations) {
                if (!MERGED.equals(annotation.desc) || annotation.values == null) {
                    continue;
                }
                // ASM stores annotation values as a flat list that alternates name and value, so
                // names sit at even indexes, and the i + 1 bound ignores an odd trailing entry.
                for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                    if ("mixin".equals(annotation.values.get(i))) {
                        return String.valueOf(annotation.values.get(i + 1)).replace('/', '.');
                    }
                }
            }
        }
        return null;
    }

    /** The first reason the probes must not be taken, or null when they can. */
    public static String verdict(ClassNode owner, String[][] probes) {
        if (owner == null) {
            return "the class could not be read";
        }
        // Maps the name plus descriptor of every mixin-merged method to its mixin, for the call
        // check below.
        Map<String, String> changed = new HashMap<>();
        for (MethodNode method : owner.methods) {
            String mixin = mergedBy(method);
            if (mixin != null) {
                changed.put(method.name + method.desc, mixin);
            }
        }
        for (String[] probe : probes) {
            MethodNode found = null;
            // There is no break here, so the last method matching both name and descriptor is
            // taken.
            for (MethodNode candidate : owner.methods) {
                if (candidate.name.equals(probe[0]) && candidate.desc.equals(probe[1])) {
                    found = candidate;
                }
            }
            if (found == null) {
                return owner.name + "." + probe[0] + " is missing";
            }
            String body = mergedBy(found);
            if (body != null && !ALLOWED.contains(body)) {
                return owner.name + "." + probe[0] + " is replaced by " + body;
            }
            // Calls from the probed method to methods of the same class that
            // another mixin merged count as well.
            for (AbstractInsnNode instruction : found.instructions) {
                // Only direct calls are checked: a call from m_109743_ to a same-class method
                // merged by a mixin not in ALLOWED fails the probe, but that method's own callees
                // are not followed.
                if (!(instruction instanceof MethodInsnNode call) || !call.owner.equals(owner.name)) {
                    continue;
                }
                String callee = changed.get(call.name + call.desc);
                if (callee != null && !ALLOWED.contains(callee)) {
                    return owner.name + "." + probe[0] + " is changed by " + callee;
                }
            }
        }
        return null;
    }

    /** Called from the plugin's postApply for the probe mixins. */
    static void recordLevelRenderer(ClassNode node) {
        record(node, LEVEL_RENDERER, true);
    }

    static void recordClientLevel(ClassNode node) {
        record(node, CLIENT_LEVEL, false);
    }

    /**
     * A thrown exception becomes a failure reason, so a broken probe reads as not ok. A pass only
     * ever sets its flag to true, and nothing here clears it.
     */
    private static void record(ClassNode node, String[][] probes, boolean renderer) {
        String reason;
        try {
            reason = verdict(node, probes);
        } catch (Throwable problem) {
            reason = "the probe failed: " + problem;
        }
        if (reason == null) {
            if (renderer) {
                levelRendererOk = true;
            } else {
                clientLevelOk = true;
            }
        } else {
            note = reason;
        }
    }

    /** Sets both probe results directly. */
    public static void set(boolean levelRendererOk, boolean clientLevelOk) {
        AaParticleProbe.levelRendererOk = levelRendererOk;
        AaParticleProbe.clientLevelOk = clientLevelOk;
    }

    public static boolean ok() {
        return levelRendererOk && clientLevelOk;
    }

    public static String note() {
        return note;
    }
}
