package bons.furious.patch.vanilla_bone_memo_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class BoneMemo {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaModelBoneLookupMemo", "true"));

    private static volatile boolean announced;

    // Per-model memo of bone lookups by name.
    public interface Holder {
        Map<String, Entry> bons$vanilla_bone_memo_c49Memo();
    }

    // Exposes a ModelPart's child map.
    public interface Children {
        Map<String, ModelPart> bons$vanilla_bone_memo_c49Children();
    }

    // One memoized lookup: the chain of parts from the root to the bone, the child names
    // linking them, and the answer the original lookup gave.
    public record Entry(ModelPart[] parts, String[] names, Optional<ModelPart> answer) {
        // Checks that the recorded chain still leads from the given root to the bone.
        boolean intact(ModelPart root) {
            // A different root object means the memo was built for another tree, so it is a miss.
            if (parts[0] != root) return false;
            for (int index = 0; index < names.length; index++) {
                // Each recorded name must still map, by identity, to the next recorded part, and
                // parts holds one more element than names.
                if (((Children) parts[index]).bons$vanilla_bone_memo_c49Children().get(names[index]) != parts[index + 1]) return false;
            }
            return true;
        }
    }

    // Signatures of ModelPart#getAllParts and ModelPart#hasChild.
    private static final MethodType ALL_PARTS = MethodType.methodType(Stream.class);
    private static final MethodType HAS_CHILD = MethodType.methodType(boolean.class, String.class);
    // A class is plain when it inherits both methods unchanged from ModelPart.
    private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.publicLookup();
                // Resolving on the given class reports which class declares the method, and any
                // resolution failure counts as not plain.
                return lookup.revealDirect(lookup.findVirtual(type, "m_171331_", ALL_PARTS)).getDeclaringClass() == ModelPart.class
                        && lookup.revealDirect(lookup.findVirtual(type, "m_233562_", HAS_CHILD)).getDeclaringClass() == ModelPart.class;
            } catch (Throwable throwable) {
                return false;
            }
        }
    };

    private BoneMemo() {
    }

    public static Optional<ModelPart> lookup(HierarchicalModel<?> model, String name, Operation<Optional<ModelPart>> original) {
        // Memoize only on the render thread.
        if (!enabled || name == null || name.equals("root") || !RenderSystem.isOnRenderThread()) return original.call(name);
        final var memo = ((Holder) model).bons$vanilla_bone_memo_c49Memo();
        final ModelPart root = model.m_142109_();

        final Entry entry = memo.get(name);
        if (entry != null && entry.intact(root)) return entry.answer;

        final Optional<ModelPart> answer = original.call(name);
        // Only present answers under a non-null root are stored, so a missing bone reruns the
        // original lookup every time.
        if (answer != null && answer.isPresent() && root != null) {
            final var parts = new ArrayList<ModelPart>();
            final var names = new ArrayList<String>();
            boolean found;
            // An overriding part anywhere in the searched tree leaves this name unmemoized.
            try { found = path(root, name, answer.get(), parts, names); } catch (NotPlain notPlain) { found = false; }

            if (found) {
                memo.put(name, new Entry(parts.toArray(new ModelPart[0]), names.toArray(new String[0]), answer));
                // Only the render thread reaches here, so this flag is read and set from one
                // thread.
                if (!announced) {
                    announced = true;
                    LOGGER.info("Bons and Furious: vanilla_model_bone_lookup_memo applies (model bones are looked up once per model and name)");
                }
            }
        }
        return answer;
    }

    // Depth-first search for the target below part, recording the chain of parts and child names.
    // Throws NotPlain for any part whose class overrides ModelPart's lookup methods.
    private static boolean path(ModelPart part, String name, ModelPart target, List<ModelPart> parts, List<String> names) {
        if (part.getClass() != ModelPart.class && !PLAIN.get(part.getClass())) throw new NotPlain();
        final Map<String, ModelPart> children = ((Children) part).bons$vanilla_bone_memo_c49Children();
        parts.add(part);
        // Accept only the child stored under this exact name that is the very target object, so a
        // same-named bone elsewhere is not taken.
        if (children.get(name) == target) {
            names.add(name);
            parts.add(target);
            return true;
        }
        for (Map.Entry<String, ModelPart> child : children.entrySet()) {
            names.add(child.getKey());
            if (path(child.getValue(), name, target, parts, names)) return true;
            names.remove(names.size() - 1);
        }
        // Pop this part on failure so parts stays one longer than names along the current chain.
        parts.remove(parts.size() - 1);
        return false;
    }

    // Control-flow exception without a stack trace.
    private static final class NotPlain extends RuntimeException {
        NotPlain() {
            super(null, null, false, false);
        }
    }

    public static Map<String, Entry> newMemo() {
        return new HashMap<>();
    }
}
