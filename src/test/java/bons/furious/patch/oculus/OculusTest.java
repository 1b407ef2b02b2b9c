/*
 * Tests the render-order mixin for transparency graphs, and the phase label cache. A bare mixin
 * instance gets its provider and its map of graphs by reflection, then getRenderOrder is called.
 * Each graph loses a feedback arc set to break its cycles and is then sorted. The results are
 * joined in the EnumMap's order, which follows TransparencyType rather than insertion order.
 */
package bons.furious.patch.oculus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.mixin.oculus.TransparencyGraphOrderMixin;

import de.odysseus.ithaka.digraph.Digraph;
import de.odysseus.ithaka.digraph.EdgeWeights;
import de.odysseus.ithaka.digraph.MapDigraph;
import de.odysseus.ithaka.digraph.util.fas.FeedbackArcSet;
import de.odysseus.ithaka.digraph.util.fas.FeedbackArcSetPolicy;
import de.odysseus.ithaka.digraph.util.fas.FeedbackArcSetProvider;
import de.odysseus.ithaka.digraph.util.fas.SimpleFeedbackArcSetProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.irisshaders.batchedentityrendering.impl.TransparencyType;
import net.irisshaders.iris.pipeline.WorldRenderingPhase;
import net.minecraft.client.renderer.RenderType;

import org.junit.jupiter.api.Test;

class OculusTest {
    /**
     * Three render types built with only a name, used as graph vertices.
     */
    static final RenderType A = type("a"), B = type("b"), C = type("c");

    static RenderType type(String name) {
        return new RenderType(name, null, null, 0, false, false, null, null) {
        };
    }

    /**
     * Sets feedbackArcSetProvider and types by reflection on an instance made as an anonymous
     * subclass of the mixin.
     */
    static TransparencyGraphOrderMixin manager(FeedbackArcSetProvider provider, EnumMap<TransparencyType, Digraph<RenderType>> types)
            throws Exception {
        TransparencyGraphOrderMixin manager = new TransparencyGraphOrderMixin() {
        };
        for (String name : new String[] {"feedbackArcSetProvider", "types"}) {
            Field field = TransparencyGraphOrderMixin.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(manager, name.equals("types") ? types : provider);
        }
        return manager;
    }

    @Test
    void eachGraphIsOrderedAfterItsCyclesAreBrokenInTypeOrder() throws Exception {
        MapDigraph<RenderType> opaque = new MapDigraph<>(), translucent = new MapDigraph<>();
        // Opaque has a single edge from B to A. Translucent has A and C pointing at each other,
        // which is a cycle. Opaque comes first even though it was put second, giving B, A. The
        // translucent cycle loses its edge from A to C, giving C, A.
        opaque.put(B, A, 1);
        translucent.put(C, A, 1);
        translucent.put(A, C, 1);
        EnumMap<TransparencyType, Digraph<RenderType>> types = new EnumMap<>(TransparencyType.class);
        types.put(TransparencyType.GENERAL_TRANSPARENT, translucent);
        types.put(TransparencyType.OPAQUE, opaque);

        // The cycle is broken in the caller's own graph, so translucent keeps only one edge
        // afterwards.
        List<RenderType> order = manager(new SimpleFeedbackArcSetProvider(), types).getRenderOrder();
        assertEquals(List.of(B, A, C, A), order);
        assertEquals(1, translucent.getEdgeCount());
    }

    @Test
    void onlyTheSimpleProviderIsSparedAnEmptyGraph() throws Exception {
        // The counting provider records every graph it is asked about. It is handed even the empty
        // graph, while SimpleFeedbackArcSetProvider is not. Both still give an empty order.
        List<Digraph<?>> asked = new ArrayList<>();
        FeedbackArcSetProvider counting = new FeedbackArcSetProvider() {
            @Override
            public <V> FeedbackArcSet<V> getFeedbackArcSet(Digraph<V> graph, EdgeWeights<? super V> weights, FeedbackArcSetPolicy policy) {
                asked.add(graph);
                return new FeedbackArcSet<>();
            }
        };
        EnumMap<TransparencyType, Digraph<RenderType>> types = new EnumMap<>(TransparencyType.class);
        MapDigraph<RenderType> empty = new MapDigraph<>();
        types.put(TransparencyType.OPAQUE, empty);
        assertEquals(List.of(), manager(counting, types).getRenderOrder());
        assertEquals(List.of(empty), asked);
        assertEquals(List.of(), manager(new SimpleFeedbackArcSetProvider(), types).getRenderOrder());
    }

    @Test
    void aPhaseLabelIsItsNameCapitalisedWithSpacesAndKept() {
        // A label is the enum name with underscores turned into spaces and only the first letter
        // upper case. Repeat calls return the same String instance, so labels are built once and
        // kept.
        assertEquals("None", PhaseLabels.of(WorldRenderingPhase.NONE));
        assertEquals("Terrain cutout", PhaseLabels.of(WorldRenderingPhase.TERRAIN_CUTOUT));
        assertSame(PhaseLabels.of(WorldRenderingPhase.TERRAIN_CUTOUT), PhaseLabels.of(WorldRenderingPhase.TERRAIN_CUTOUT));
    }
}
