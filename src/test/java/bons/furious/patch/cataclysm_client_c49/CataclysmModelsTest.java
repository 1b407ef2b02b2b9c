package bons.furious.patch.cataclysm_client_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import bons.furious.mixin.cataclysm_client_c49.ModelPartChildrenAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalIntRef;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CataclysmModelsTest {
    /** A part with the children accessor; it records its pose resets. */
    static class Part extends ModelPart implements ModelPartChildrenAccessor {
        final Map<String, ModelPart> children;
        final List<String> resets;
        final String name;

        Part(String name, List<String> resets, Part... below) {
            this(name, resets, new LinkedHashMap<>());
            for (Part child : below) children.put(child.name, child);
        }

        private Part(String name, List<String> resets, Map<String, ModelPart> children) {
            super(children);
            this.name = name;
            this.resets = resets;
            this.children = children;
        }

        @Override
        public Map<String, ModelPart> bons$cataclysmChildren() {
            return children;
        }

        @Override
        public void m_233569_() {
            resets.add(name);
        }
    }

    static <T> LocalRef<T> ref() {
        return new LocalRef<>() {
            T value;

            public T get() {
                return value;
            }

            public void set(T v) {
                value = v;
            }
        };
    }

    @Test
    void theResetWalksTheRememberedTreeInsteadOfTheStream() {
        List<String> resets = new ArrayList<>();
        Part root = new Part("root", resets, new Part("body", resets, new Part("arm", resets)), new Part("head", resets));
        LocalRef<ModelPart> last = ref();
        AtomicInteger streamed = new AtomicInteger();
        Operation<Void> forEach = args -> {
            streamed.incrementAndGet();
            return null;
        };
        // Parts of their own class (as here) keep the stream.
        Stream<ModelPart> parts = PoseReset.allParts(root, args -> ((ModelPart) args[0]).m_171331_(), last);
        assertNotNull(parts);
        assertNull(last.get());
        Consumer<ModelPart> reset = ModelPart::m_233569_;
        PoseReset.forEach(parts, reset, forEach, last);
        assertEquals(1, streamed.get());
        // The tree remembered by the parts wrap is walked once, parents first.
        last.set(root);
        PoseReset.forEach(null, reset, forEach, last);
        assertEquals(List.of("root", "body", "arm", "head"), resets);
        assertNull(last.get());
        assertEquals(1, streamed.get());
    }

    static LocalIntRef depth() {
        return new LocalIntRef() {
            int value;

            public int get() {
                return value;
            }

            public void set(int v) {
                value = v;
            }
        };
    }

    @Test
    void segmentsInOneDrawShareTheLightOfTheirBlock() {
        Entity tentacle = new Entity() {
        }, other = new Entity() {
        };
        AtomicInteger asked = new AtomicInteger();
        Operation<Integer> light = args -> asked.incrementAndGet();
        LocalIntRef draw = depth();
        int first = TentacleLight.light(tentacle, new Vec3(1.2, 64.5, 3.9), light, this, draw);
        assertEquals(first, TentacleLight.light(tentacle, new Vec3(1.7, 64.1, 3.1), light, this, draw));
        TentacleLight.light(tentacle, new Vec3(2.1, 64.1, 3.1), light, this, draw);
        assertEquals(2, asked.get());
        // Another entity in this draw, a new draw and the switched off patch each ask again.
        TentacleLight.light(other, new Vec3(1.2, 64.5, 3.9), light, this, draw);
        TentacleLight.light(tentacle, new Vec3(1.2, 64.5, 3.9), light, this, depth());
        TentacleLight.enabled = false;
        try {
            TentacleLight.light(tentacle, new Vec3(1.2, 64.5, 3.9), light, this, depth());
        } finally {
            TentacleLight.enabled = true;
        }
        assertEquals(5, asked.get());
    }
}
