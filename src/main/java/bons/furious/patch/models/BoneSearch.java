/*
 * Carries the state of one bone search as a Consumer. Each tryAdvance over a part's children hands
 * one part to accept, which leaves it in item for the caller. fallback records that a part with
 * its own traversal was met. plainTraversal decides that per class and caches the answer through a
 * ClassValue.
 */
package bons.furious.patch.models;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.ModelPart;

/**
 * The state of one bone lookup in {@code HierarchicalModel.m_233393_}: the child the search steps into next, and
 * whether it met a part it cannot walk, so that the original scan over every part must answer.
 */
public final class BoneSearch implements Consumer<ModelPart> {
    /** Parts whose getAllParts and hasChild are ModelPart's own, so their child map is all there is to walk. */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // getMethod also finds inherited public methods, so the declaring class is
                // ModelPart only when the class overrides neither method; a missing or
                // inaccessible method counts as not plain.
                return type.getMethod("m_171331_").getDeclaringClass() == ModelPart.class
                        && type.getMethod("m_233562_", String.class).getDeclaringClass() == ModelPart.class;
            } catch (ReflectiveOperationException | RuntimeException e) {
                return false;
            }
        }
    };

    /** Set when a part of another kind was met: the answer is left to the original scan. */
    public boolean fallback;

    /** The child handed over by the last {@code tryAdvance}. */
    public ModelPart item;

    @Override
    public void accept(ModelPart part) {
        item = part;
    }

    /** Whether parts of this class keep ModelPart's own getAllParts and hasChild. */
    public static boolean plainTraversal(Class<?> type) {
        return type == ModelPart.class || PLAIN.get(type);
    }
}
