package bons.furious.patch.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.models.BoneLookupMixin;
import bons.furious.mixin.models.ModelPartChildrenAccessor;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.ModelPart;

import org.junit.jupiter.api.Test;

class BoneSearchTest {
    /** A part as the accessor mixin leaves it. */
    static class Part extends ModelPart implements ModelPartChildrenAccessor {
        private final Map<String, ModelPart> children;

        Part(Map<String, ModelPart> children) {
            super(children);
            this.children = children;
        }

        @Override
        public Map<String, ModelPart> bons$children() {
            return children;
        }
    }

    /** A part that answers hasChild its own way. */
    static final class OwnLookup extends Part {
        OwnLookup() {
            super(Map.of());
        }

        @Override
        public boolean m_233562_(String name) {
            return true;
        }
    }

    static Part part(Object... nameThenChild) {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        for (int i = 0; i < nameThenChild.length; i += 2) children.put((String) nameThenChild[i], (ModelPart) nameThenChild[i + 1]);
        return new Part(children);
    }

    @SuppressWarnings("unchecked")
    static List<ModelPart> parts(ModelPart root, String bone) throws Exception {
        Method redirect = BoneLookupMixin.class.getDeclaredMethod("bons$partsWithBone", ModelPart.class, String.class);
        redirect.setAccessible(true);
        return ((Stream<ModelPart>) redirect.invoke(new BoneLookupMixin() {
        }, root, bone)).toList();
    }

    @Test
    void theBoneLookupStreamsOnlyThePartThatHoldsTheBone() throws Exception {
        Part head = part(), arm = part(), body = part("head", head, "arm", arm), tail = part();
        Part root = part("tail", tail, "body", body);
        assertEquals(List.of(body), parts(root, "head"));
        assertEquals(List.of(root), parts(root, "body"));
        assertEquals(List.of(), parts(root, "wing"));
    }

    @Test
    void aPartOfAnotherKindLeavesTheAnswerToTheFullScan() throws Exception {
        Part odd = new OwnLookup(), root = part("odd", odd, "leg", part());
        assertEquals(root.m_171331_().toList(), parts(root, "wing"));
        assertTrue(BoneSearch.plainTraversal(ModelPart.class));
        assertTrue(BoneSearch.plainTraversal(Part.class));
        assertFalse(BoneSearch.plainTraversal(OwnLookup.class));
    }
}
