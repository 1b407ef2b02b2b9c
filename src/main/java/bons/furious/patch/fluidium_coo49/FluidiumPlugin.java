package bons.furious.patch.fluidium_coo49;

import bons.pure.config.PureMixinPlugin;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin plugin for the Fluidium patches. Delegates everything to {@link PureMixinPlugin} and
 * adds one class-file audit of the FTB Chunks claim manager for the claim-lookup memo.
 *
 * <p>After the epoch mixin is applied to ClaimedChunkManagerImpl, the manager's bytes are
 * inspected and the verdict recorded; {@link ClaimMemo} stands down unless the verdict is
 * empty.
 */
public final class FluidiumPlugin implements IMixinConfigPlugin {
    /**
     * MANAGER uses the internal slash form because it is compared with ClassNode.name and owner
     * names.
     */
    static final String EPOCH_MIXIN = "bons.furious.mixin.fluidium_coo49.FtbClaimEpochMixin";
    static final String MANAGER = "dev/ftb/mods/ftbchunks/data/ClaimedChunkManagerImpl";
    static final String FIELD = "claimedChunks";
    static final String FIELD_DESC = "Ljava/util/Map;";

    /**
     * Keys are name plus descriptor. These are the only methods allowed to touch the claim map,
     * and only the constructor may also assign it.
     */
    static final Set<String> READERS = Set.of(
        "<init>(Ldev/ftb/mods/ftbteams/api/TeamManager;)V",
        "getChunk(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;)Ldev/ftb/mods/ftbchunks/data/ClaimedChunkImpl;",
        "getAllClaimedChunks()Ljava/util/Collection;",
        "registerClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;Ldev/ftb/mods/ftbchunks/api/ClaimedChunk;)V",
        "unregisterClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;)V");

    static final String REGISTER = "registerClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;Ldev/ftb/mods/ftbchunks/api/ClaimedChunk;)V";
    static final String UNREGISTER = "unregisterClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;)V";
    /**
     * The annotation Mixin puts on merged members; its "mixin" value names the mixin that merged
     * the member.
     */
    static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

    /**
     * "" when the audit of the manager found nothing unexpected, otherwise the reason; null
     * until the epoch mixin has been applied to the manager. Written during postApply.
     */
    public static volatile String managerVerdict;

    /**
     * The epoch mixin's priority, recorded next to the verdict. ClaimMemo treats any other
     * mixin on the manager at or above it as applied after the audit.
     */
    public static volatile int epochPriority = Integer.MIN_VALUE;

    private final PureMixinPlugin delegate = new PureMixinPlugin();

    @Override
    public void onLoad(String mixinPackage) {
        delegate.onLoad(mixinPackage);
    }

    @Override
    public String getRefMapperConfig() {
        return delegate.getRefMapperConfig();
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return delegate.shouldApplyMixin(targetClassName, mixinClassName);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        delegate.acceptTargets(myTargets, otherTargets);
    }

    @Override
    public List<String> getMixins() {
        return delegate.getMixins();
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        // The delegate sees every mixin. The audit runs only for the epoch mixin applied to the
        // manager.
        if (!EPOCH_MIXIN.equals(mixinClassName) || targetClass == null || !MANAGER.equals(targetClass.name)) {
            return;
        }
        String reason;
        try {
            reason = inspectManager(targetClass);
        } catch (Throwable e) {
            reason = "ClaimedChunkManagerImpl could not be inspected (" + e + ")";
        }
        // The priority is written before the volatile verdict. A reader that sees the verdict also
        // sees this priority, since ClaimMemo reads the verdict first.
        epochPriority = mixinInfo == null ? Integer.MIN_VALUE : mixinInfo.getPriority();
        managerVerdict = reason;
    }

    /**
     * Returns "" when the claim map is a private Map field, only the methods in
     * {@link #READERS} touch it, only the constructor assigns it, and registerClaim and
     * unregisterClaim each call a method merged from FtbClaimEpochMixin; otherwise the reason.
     */
    public static String inspectManager(ClassNode manager) {
        FieldNode field = null;
        for (FieldNode candidate : manager.fields) {
            if (candidate.name.equals(FIELD) && candidate.desc.equals(FIELD_DESC)) {
                field = candidate;
            }
        }
        if (field == null) {
            return "ClaimedChunkManagerImpl has no " + FIELD + " map";
        }
        // invokedynamic bindings (lambdas, string concatenation) are assumed not to touch the map.
        if ((field.access & Opcodes.ACC_PRIVATE) == 0) {
            return "the claim map field is not private";
        }
        for (MethodNode method : manager.methods) {
            boolean touched = false;
            boolean writes = false;
            for (AbstractInsnNode insn : method.instructions) {
                // Only direct field instructions on this class count, so an access routed through
                // another class or a lambda goes unseen.
                if (insn instanceof FieldInsnNode fieldInsn
                    && fieldInsn.name.equals(FIELD)
                    && fieldInsn.owner.equals(manager.name)) {
                    touched = true;
                    // PUTSTATIC counts as a write as well.
                    if (fieldInsn.getOpcode() == Opcodes.PUTFIELD
                        || fieldInsn.getOpcode() == Opcodes.PUTSTATIC) {
                        writes = true;
                    }
                }
            }
            if (!touched) {
                continue;
            }
            String key = method.name + method.desc;
            if (!READERS.contains(key)) {
                // Names the merging mixin, if any, so the reason points at where the access came
                // from.
                return "ClaimedChunkManagerImpl." + key + " uses the claim map" + mergedBy(method);
            }
            if (writes && !method.name.equals("<init>")) {
                return "ClaimedChunkManagerImpl." + key + " assigns the claim map field";
            }
        }
        // Both claim mutators must reach the bump. A change that misses it would leave stale
        // answers being served.
        for (String bumper : new String[]{REGISTER, UNREGISTER}) {
            MethodNode method = method(manager, bumper);
            if (method == null) {
                return "ClaimedChunkManagerImpl." + bumper + " is missing";
            }
            if (!callsEpochHandler(manager, method)) {
                return "ClaimedChunkManagerImpl." + bumper + " does not call the epoch bump";
            }
        }
        return "";
    }

    private static MethodNode method(ClassNode clazz, String key) {
        for (MethodNode candidate : clazz.methods) {
            if ((candidate.name + candidate.desc).equals(key)) {
                return candidate;
            }
        }
        return null;
    }

    /** True when a call in the bumper reaches the epoch handler merged from EPOCH_MIXIN. */
    private static boolean callsEpochHandler(ClassNode manager, MethodNode bumper) {
        for (AbstractInsnNode insn : bumper.instructions) {
            // Only calls to the manager's own methods are followed, and only one level deep. The
            // handler is recognised by the mixin named in its MixinMerged annotation.
            if (insn instanceof MethodInsnNode call && call.owner.equals(manager.name)) {
                MethodNode target = method(manager, call.name + call.desc);
                if (target != null && EPOCH_MIXIN.equals(mergedMixin(target))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The mixin named in this method's MixinMerged annotation, or null when it has none. */
    private static String mergedMixin(MethodNode method) {
        for (List<AnnotationNode> annotations : Arrays.asList(method.visibleAnnotations, method.invisibleAnnotations)) {
            if (annotations == null) {
                continue;
            }
            for (AnnotationNode annotation : annotations) {
                if (annotation.desc.equals(MERGED) && annotation.values != null) {
                    // Annotation values alternate name and value. The i + 1 bound skips a trailing
                    // unpaired entry.
                    for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                        if ("mixin".equals(annotation.values.get(i))) {
                            return String.valueOf(annotation.values.get(i + 1));
                        }
                    }
                }
            }
        }
        return null;
    }

    private static String mergedBy(MethodNode method) {
        String mixin = mergedMixin(method);
        return mixin == null ? "" : " (merged by the mixin " + mixin + ")";
    }
}
