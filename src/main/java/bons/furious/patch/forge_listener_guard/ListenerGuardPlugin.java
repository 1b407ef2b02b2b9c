package bons.furious.patch.forge_listener_guard;

import bons.pure.config.PureMixinPlugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin that delegates to {@link PureMixinPlugin} and, after
 * each mixin is applied, checks whether another mixin also changes one of
 * the guarded {@code post} sites of the target class.
 *
 * <p>A site counts as changed by someone else when its method is missing,
 * carries a foreign {@code @MixinMerged}, is selected by a foreign injector
 * merged into the class, reaches a foreign merged method through calls
 * inside the same class, or does not hold exactly one
 * {@code IEventBus.post} call. Such a site is marked foreign and its
 * listeners are called as shipped.</p>
 */
public final class ListenerGuardPlugin implements IMixinConfigPlugin {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    static final String OURS = "bons.furious.mixin.forge_listener_guard.";

    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

    private static final String BUS = "net/minecraftforge/eventbus/api/IEventBus";

    private static final String POST = "post";

    private static final String POST_DESC =
            "(Lnet/minecraftforge/eventbus/api/Event;)Z";

    private final PureMixinPlugin delegate = new PureMixinPlugin();

    @Override
    public void onLoad(String mixinPackage) { delegate.onLoad(mixinPackage); }

    @Override
    public String getRefMapperConfig() { return delegate.getRefMapperConfig(); }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return delegate.shouldApplyMixin(targetClassName, mixinClassName);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        delegate.acceptTargets(myTargets, otherTargets);
    }

    @Override
    public List<String> getMixins() { return delegate.getMixins(); }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass,
                         String mixinClassName, IMixinInfo mixinInfo) {
        delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass,
                          String mixinClassName, IMixinInfo mixinInfo) {
        delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        // If the inspection fails, every site of this class takes the stock path.
        try {
            // postApply runs once per applied mixin, so a class is inspected again after each of
            // its mixins and later mixins are still caught.
            inspect(targetClass);
        }
        catch (Throwable t) {
            // The Sites arrays are indexed 0 to 11, one slot per guarded site; only the slots
            // owned by this class are marked.
            for (int j = 0; j < Sites.COUNT; j++) {
                if (Sites.METHODS[j][0].equals(targetClass.name)) {
                    Sites.FOREIGN[j] = true;
                    Sites.FOREIGN_BY[j] = "inspection failed: " + t;
                }
            }
            LOGGER.warn("Bons and Furious: forge_listener_prologue_guard could not "
                    + "inspect {} ({}); its post sites stay on the stock path",
                    targetClass.name.replace('/', '.'), t.toString());
        }
    }

    /** Marks every site of {@code targetClass} that another mixin also
     *  changes, and records whether one of our own injectors selects it. */
    public static void inspect(ClassNode targetClass) {
        // Same twelve slots as in postApply; Sites.METHODS[j] holds owner, method name and
        // descriptor.
        for (int j = 0; j < Sites.COUNT; j++) {
            String[] site = Sites.METHODS[j];
            if (!site[0].equals(targetClass.name)) continue;

            MethodNode method = find(targetClass, site[1], site[2]);
            String blocker = null;
            boolean ourOwn = false;
            if (method == null) {
                blocker = "the method is missing";
            } else {
                String byIt = mergedBy(method);
                // A method merged by one of our own mixins does not block the site.
                if (byIt != null && !byIt.startsWith(OURS)) {
                    blocker = byIt + " (replaces the method)";
                }
                // Merged injectors elsewhere in the class that select the site's method.
                for (MethodNode m : targetClass.methods) {
                    String by2 = mergedBy(m);
                    // The site's own method was judged above, so it is skipped here.
                    if (by2 == null || m == method) continue;
                    String how = selects(m, site[1]);
                    if (how == null) continue;
                    // Our own injectors never block, they only set HOOKED; among foreign selectors
                    // only the first one found is reported.
                    if (by2.startsWith(OURS)) ourOwn = true;
                    else if (blocker == null) blocker = by2 + " (" + how + ")";
                }
                if (blocker == null) {
                    // One-slot array so the count survives the recursive walk.
                    int[] posts = {0};
                    // Walked only when nothing foreign was found so far, starting at depth 0 with
                    // an empty visited set.
                    String by = walk(targetClass, method, new HashSet(), posts, 0);
                    if (by != null) blocker = by + " (called from the method)";
                    else if (posts[0] != 1) {
                        blocker = "the method holds " + posts[0]
                                + " IEventBus.post calls instead of 1";
                    }
                }
            }
            // HOOKED is rewritten on every inspection, but FOREIGN is only ever set to true, so a
            // site once marked stays marked.
            Sites.HOOKED[j] = ourOwn;
            if (blocker != null) {
                Sites.FOREIGN[j] = true;
                Sites.FOREIGN_BY[j] = blocker;
                LOGGER.info("Bons and Furious: forge_listener_prologue_guard steps aside at"
                        + " {} ({}.{}): {} also changes that method; its"
                        + " listeners are called as shipped",
                        Sites.NAMES[j], targetClass.name.replace('/', '.'),
                        site[1], blocker);
            }
        }
    }

    /** The simple name of the first annotation on {@code carrier} that
     *  selects a method through {@code target} or names {@code name} in its
     *  {@code method} list, or {@code null}. */
    static String selects(MethodNode carrier, String name) {
        for (List<AnnotationNode> anns : Arrays.asList(
                carrier.visibleAnnotations, carrier.invisibleAnnotations)) {
            if (anns == null) continue;
            for (AnnotationNode a : anns) {
                // @MixinMerged names a mixin, not a selector, so it is not read here.
                if (a.desc.equals(MERGED) || a.values == null) continue;
                // ASM stores annotation values as alternating name and value entries; an unpaired
                // last entry is ignored.
                for (int i = 0; i + 1 < a.values.size(); i += 2) {
                    Object k = a.values.get(i);
                    Object v = a.values.get(i + 1);
                    // A target given as nested annotations counts as selecting without comparing
                    // any name.
                    if ("target".equals(k) && v instanceof List<?> l
                            && !l.isEmpty() && l.get(0) instanceof AnnotationNode) {
                        return simple(a.desc);
                    }
                    if ("method".equals(k) && v instanceof List<?> l) {
                        for (Object o : l) {
                            if (o instanceof String s
                                    && selectorNames(s, name)) return simple(a.desc);
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Whether one reading of a method entry can select {@code name}. */
    static boolean selectorNames(String entry, String name) {
        String e = entry.trim();
        // Empty, regex and wildcard entries might match anything, so they count as selecting and a
        // doubtful case blocks.
        if (e.isEmpty() || e.startsWith("/") || e.indexOf('*') >= 0) return true;
        // For "Lpkg/Owner;bar(I)V" the owner is dropped, then the cut at the first '(', '{' or ':'
        // leaves "bar".
        if (e.startsWith("L")) {                         // a class descriptor
            int s = e.indexOf(';');
            if (s > 0) e = e.substring(s + 1);
        }
        int cut = e.length();
        for (int i = 0; i < e.length(); i++) {
            char c = e.charAt(i);
            if (c == '(' || c == '{' || c == ':') { cut = i; break; }
        }
        String n = e.substring(0, cut);
        // An entry that is only a descriptor, such as "(I)V", names no method and so matches any
        // name.
        return n.isEmpty() || n.equals(name);
    }

    private static String simple(String desc) {
        // "Lorg/spongepowered/asm/mixin/injection/Inject;" gives "@Inject".
        String n = desc.substring(desc.lastIndexOf('/') + 1);
        return "@" + (n.endsWith(";") ? n.substring(0, n.length() - 1) : n);
    }

    /** Depth-first over {@code method} and the methods of {@code owner} it
     *  reaches: counts {@code IEventBus.post} calls into {@code counts[0]}
     *  and returns the first foreign mixin met, or {@code null}. */
    private static String walk(ClassNode owner, MethodNode method,
                               Set<String> visited, int[] counts, int depth) {
        // The visited key is name plus descriptor, so overloads are told apart. Past depth 6 a
        // branch ends silently and posts below it go uncounted.
        if (!visited.add(method.name + method.desc) || depth > 6) return null;
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof MethodInsnNode call) {
                // Only an interface call with exactly this owner, name and descriptor is counted.
                if (call.getOpcode() == Opcodes.INVOKEINTERFACE
                        && call.owner.equals(BUS) && call.name.equals(POST)
                        && call.desc.equals(POST_DESC)) {
                    counts[0]++;
                    continue;
                }
                // Calls into other classes are not followed.
                if (!call.owner.equals(owner.name)) continue;
                String e = visit(owner, find(owner, call.name, call.desc),
                        visited, counts, depth);
                if (e != null) return e;
            }
            else if (insn instanceof InvokeDynamicInsnNode indy) {
                // Lambdas and method references appear as handles among the bootstrap arguments,
                // so their bodies in this class are walked like direct calls.
                for (Object a : indy.bsmArgs) {
                    if (a instanceof Handle h && h.getOwner().equals(owner.name)) {
                        String e = visit(owner, find(owner, h.getName(),
                                h.getDesc()), visited, counts, depth);
                        if (e != null) return e;
                    }
                }
            }
        }
        return null;
    }

    /** A foreign merged callee stops the walk and is returned; one merged
     *  by our own mixins is walked through. */
    private static String visit(ClassNode owner, MethodNode target,
                                Set<String> visited, int[] counts, int depth) {
        // A callee not declared in this class, such as an inherited one, is not followed.
        if (target == null) return null;
        String byIt = mergedBy(target);
        if (byIt != null) {
            return byIt.startsWith(OURS) ? walk(owner, target, visited, counts, depth + 1) : byIt;
        }
        // Unmerged callees are followed only when synthetic or named with '$'.
        if ((target.access & Opcodes.ACC_SYNTHETIC) == 0
                && target.name.indexOf('$') < 0) return null;
        return walk(owner, target, visited, counts, depth + 1);
    }

    static MethodNode find(ClassNode owner, String name, String desc) {
        for (MethodNode m : owner.methods) {
            if (m.name.equals(name) && m.desc.equals(desc)) return m;
        }
        return null;
    }

    static String mergedBy(MethodNode method) {
        for (List<AnnotationNode> anns : Arrays.asList(
                method.visibleAnnotations, method.invisibleAnnotations)) {
            if (anns == null) continue;
            for (AnnotationNode a : anns) {
                if (!a.desc.equals(MERGED) || a.values == null) continue;
                for (int i = 0; i + 1 < a.values.size(); i += 2) {
                    // The value is read with String.valueOf because it is not cast to String.
                    if ("mixin".equals(a.values.get(i))) {
                        return String.valueOf(a.values.get(i + 1));
                    }
                }
            }
        }
        return null;
    }
}
