/*
 * Records whether Mob's attack-target accessors are still plain after mixins have been merged into
 * Mob. Every mixin callback is forwarded to PureMixinPlugin first. In postApply, once the watch
 * mixin has been applied to Mob, the merged class is checked: getTarget must be exactly a read of
 * the target field, and no method other than setTarget may write that field. A merged handler
 * counts as part of setTarget if setTarget is its only caller. The outcome goes into mobVerdict as
 * a description string (empty means plain), and the watch's priority goes into watchPriority, for
 * readers elsewhere.
 */
package bons.furious.patch.chimes_coo49;

import bons.pure.config.PureMixinPlugin;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin that delegates to {@link PureMixinPlugin} and, once the
 * target watch mixin has been applied to {@code Mob}, records the watch's
 * priority and whether {@code Mob.getTarget} is still the plain field read with
 * the target field written only by {@code setTarget}.
 *
 * <p>{@link #watchPriority} and {@link #mobVerdict} hold that record.</p>
 */
public final class ChimesPlugin implements IMixinConfigPlugin {

    /**
     * Only this mixin's application to Mob triggers the inspection; postApply returns early for
     * all other mixins.
     */
    static final String WATCH_MIXIN = "bons.furious.mixin.chimes_coo49.MobClientTargetWatchMixin";

    /**
     * Internal names and descriptors compared verbatim against instructions in the transformed Mob
     * class; a mismatch in any of them makes the checks below report a difference.
     */
    static final String MOB = "net/minecraft/world/entity/Mob";
    static final String TARGET_FIELD = "f_21362_";
    static final String TARGET_DESC = "Lnet/minecraft/world/entity/LivingEntity;";
    static final String GET_TARGET = "m_5448_";
    static final String GET_TARGET_DESC = "()Lnet/minecraft/world/entity/LivingEntity;";
    static final String SET_TARGET = "m_6710_";
    static final String SET_TARGET_DESC = "(Lnet/minecraft/world/entity/LivingEntity;)V";

    /**
     * Does the actual config work; this class only adds the inspection after the delegate's
     * postApply.
     */
    private final PureMixinPlugin delegate;

    /** The result of {@link #inspectMob}; {@code null} until the watch is applied to {@code Mob}. */
    public static volatile String mobVerdict;

    /** The watch's priority when applied to {@code Mob}; {@code Integer.MIN_VALUE} until then or without mixin info. */
    public static volatile int watchPriority = Integer.MIN_VALUE;

    public ChimesPlugin() {
        this.delegate = new PureMixinPlugin();
    }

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
        // postApply is called for every mixin/target pair of this config, so anything other than
        // the watch on Mob is ignored.
        if (!WATCH_MIXIN.equals(mixinClassName) || targetClass == null || !MOB.equals(targetClass.name)) {
            return;
        }
        String verdict;
        try {
            verdict = inspectMob(targetClass);
        } catch (Throwable t) {
            // A failed inspection still produces a non-empty verdict, so readers treat it as "not
            // plain" rather than seeing null.
            verdict = "Mob could not be inspected (" + t + ")";
        }
        // watchPriority is written before the volatile mobVerdict, so a thread that reads a
        // non-null verdict also sees this priority.
        watchPriority = mixinInfo == null ? Integer.MIN_VALUE : mixinInfo.getPriority();
        mobVerdict = verdict;
    }

    /**
     * @return empty when {@code Mob.getTarget} is the plain field read and only
     *         {@code setTarget} writes the target field, else what differs.
     */
    public static String inspectMob(ClassNode mob) {
        // Checks stop at the first difference, and only that difference is reported.
        MethodNode getTarget = method(mob, GET_TARGET, GET_TARGET_DESC);
        if (getTarget == null) {
            return "Mob.getTarget (" + GET_TARGET + ") is missing";
        }
        if (!plainGetter(getTarget)) {
            return "Mob.getTarget (" + GET_TARGET + ") is not the plain field read" + mergedBy(getTarget);
        }
        for (MethodNode method : mob.methods) {
            boolean setter = method.name.equals(SET_TARGET) && method.desc.equals(SET_TARGET_DESC);
            // setTarget itself may write the field, and methods without a PUTFIELD of it are
            // irrelevant.
            if (setter || !writesTarget(method)) {
                continue;
            }
            // A merged mixin handler called only from setTarget counts as part of it.
            if (mergedHandler(method) && onlyCalledFromSetTarget(mob, method)) {
                continue;
            }
            // Methods are visited in the class's method-list order, so only the first offending
            // writer is named.
            return "Mob." + method.name + method.desc + " writes the target field" + mergedBy(method);
        }
        // Empty means every check passed; any other value describes the first difference found.
        return "";
    }

    private static MethodNode method(ClassNode clazz, String name, String desc) {
        for (MethodNode method : clazz.methods) {
            if (method.name.equals(name) && method.desc.equals(desc)) {
                return method;
            }
        }
        return null;
    }

    /** {@code return this.target;} and nothing else that does work. */
    private static boolean plainGetter(MethodNode method) {
        // Holds the real instructions. Labels, line numbers and frames have opcode -1 and are
        // skipped, so ALOAD 0, GETFIELD f_21362_, ARETURN gives count 3. A fourth real instruction
        // makes the method not a plain getter at once.
        AbstractInsnNode[] real = new AbstractInsnNode[3];
        int count = 0;
        for (AbstractInsnNode in = method.instructions.getFirst(); in != null; in = in.getNext()) {
            if (in.getOpcode() < 0) {
                continue;
            }
            if (count == real.length) {
                return false;
            }
            real[count++] = in;
        }
        return count == 3
                && real[0] instanceof VarInsnNode load && load.getOpcode() == Opcodes.ALOAD && load.var == 0
                && real[1] instanceof FieldInsnNode field && field.getOpcode() == Opcodes.GETFIELD
                        && field.owner.equals(MOB) && field.name.equals(TARGET_FIELD) && field.desc.equals(TARGET_DESC)
                && real[2].getOpcode() == Opcodes.ARETURN;
    }

    private static boolean writesTarget(MethodNode method) {
        for (AbstractInsnNode in = method.instructions.getFirst(); in != null; in = in.getNext()) {
            // The owner is not compared, so a PUTFIELD to a field with this name and descriptor on
            // any class counts as a write.
            if (in instanceof FieldInsnNode field && field.getOpcode() == Opcodes.PUTFIELD
                    && field.name.equals(TARGET_FIELD) && field.desc.equals(TARGET_DESC)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the method carries Mixin's {@code @MixinMerged} annotation. */
    private static boolean mergedHandler(MethodNode method) {
        return annotation(method, "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;") != null;
    }

    /**
     * Whether the handler is called at least once, only from {@code setTarget}, and
     * no invokedynamic handle names it.
     */
    private static boolean onlyCalledFromSetTarget(ClassNode mob, MethodNode handler) {
        // Counts calls from setTarget. If it stays 0, the handler has no caller, so the method
        // returns false and the handler is reported as a writer.
        int calls = 0;
        for (MethodNode caller : mob.methods) {
            boolean fromSetter = caller.name.equals(SET_TARGET) && caller.desc.equals(SET_TARGET_DESC);
            for (AbstractInsnNode in = caller.instructions.getFirst(); in != null; in = in.getNext()) {
                if (in instanceof MethodInsnNode call && call.owner.equals(mob.name)
                        && call.name.equals(handler.name) && call.desc.equals(handler.desc)) {
                    // One call from any other method is enough to disqualify the handler.
                    if (!fromSetter) {
                        return false;
                    }
                    calls++;
                } else if (in instanceof InvokeDynamicInsnNode indy) {
                    // A bootstrap handle naming the handler, as from a method reference, could run
                    // it from anywhere, so it disqualifies the handler.
                    for (Object arg : indy.bsmArgs) {
                        if (arg instanceof Handle handle
                                && handle.getName().equals(handler.name) && handle.getDesc().equals(handler.desc)) {
                            return false;
                        }
                    }
                }
            }
        }
        return calls > 0;
    }

    private static AnnotationNode annotation(MethodNode method, String desc) {
        for (List<AnnotationNode> annotations
                : Arrays.asList((List<AnnotationNode>[]) new List[] {method.visibleAnnotations, method.invisibleAnnotations})) {
            if (annotations == null) {
                continue;
            }
            for (AnnotationNode anno : annotations) {
                if (anno.desc.equals(desc)) {
                    return anno;
                }
            }
        }
        return null;
    }

    private static String mergedBy(MethodNode method) {
        AnnotationNode anno = annotation(method, "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;");
        // Without the annotation or its values the suffix is empty, so messages for ordinary
        // methods end at the plain description.
        if (anno == null || anno.values == null) {
            return "";
        }
        // AnnotationNode.values alternates names and values. For ["mixin", "a.B", "priority",
        // 1000], i=0 matches "mixin" and returns "a.B".
        for (int i = 0; i + 1 < anno.values.size(); i += 2) {
            if ("mixin".equals(anno.values.get(i))) {
                return " (merged by the mixin " + anno.values.get(i + 1) + ")";
            }
        }
        return "";
    }
}
