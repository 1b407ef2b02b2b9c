package bons.furious.patch.vanilla_bone_memo_c49;

import static bons.furious.TestSupport.onRenderThread;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

class BoneMemoTest {
    /** A part as the children accessor mixin makes it. */
    public static class Part extends ModelPart implements BoneMemo.Children {
        final Map<String, ModelPart> children;

        Part(Map<String, ModelPart> children) {
            super(children);
            this.children = children;
        }

        Part() {
            this(new LinkedHashMap<>());
        }

        Part with(String name, ModelPart child) {
            children.put(name, child);
            return this;
        }

        @Override
        public Map<String, ModelPart> bons$vanilla_bone_memo_c49Children() {
            return children;
        }
    }

    /** A part whose class answers hasChild its own way. */
    public static class OwnLookupPart extends Part {
        @Override
        public boolean m_233562_(String name) {
            return true;
        }
    }

    /** A model as BoneMemoMixin makes it. */
    static class Model extends HierarchicalModel<Entity> implements BoneMemo.Holder {
        final Map<String, BoneMemo.Entry> memo = BoneMemo.newMemo();
        final ModelPart root;

        Model(ModelPart root) {
            this.root = root;
        }

        @Override
        public ModelPart m_142109_() {
            return root;
        }

        @Override
        public Map<String, BoneMemo.Entry> bons$vanilla_bone_memo_c49Memo() {
            return memo;
        }
    }

    private final AtomicInteger calls = new AtomicInteger();

    private Operation<Optional<ModelPart>> finding(ModelPart bone) {
        return args -> {
            calls.incrementAndGet();
            return Optional.ofNullable(bone);
        };
    }

    @Test
    void aBoneIsLookedUpOnceWhileItsChainHolds() throws Exception {
        Part head = new Part();
        Part body = new Part().with("head", head);
        Part root = new Part().with("arm", new Part().with("hand", new Part())).with("body", body);
        Model model = new Model(root);
        onRenderThread(() -> {
            assertSame(head, BoneMemo.lookup(model, "head", finding(head)).orElseThrow());
            assertSame(head, BoneMemo.lookup(model, "head", finding(head)).orElseThrow());
            assertEquals(1, calls.get());
            Part newHead = new Part();
            body.with("head", newHead);
            assertSame(newHead, BoneMemo.lookup(model, "head", finding(newHead)).orElseThrow());
            assertEquals(2, calls.get());
        });
    }

    @Test
    void missingBonesRootOwnLookupsAndOtherThreadsAreAskedEveryTime() throws Exception {
        Part head = new Part();
        Model model = new Model(new Part().with("head", head));
        Model own = new Model(new Part().with("odd", new OwnLookupPart().with("head", head)));
        onRenderThread(() -> {
            for (int i = 0; i < 2; i++) {
                BoneMemo.lookup(model, "tail", finding(null));
                BoneMemo.lookup(model, "root", finding(head));
                BoneMemo.lookup(own, "head", finding(head));
            }
        });
        BoneMemo.lookup(model, "head", finding(head));
        BoneMemo.lookup(model, "head", finding(head));
        assertEquals(8, calls.get());
    }
}
