/*
 * Checks IapiBounds, which puts a precomputed plan in front of Integrated API's Beardifier density
 * so that a sample walks only the rigids and junctions whose kernels can reach it. The plan is
 * built from the rigid and junction iterators. select fills two reusable views for a position, and
 * density swaps the views in for the full iterators while it calls the original, then puts the
 * original iterators back. The original computeDensity is modelled by compute, which records the
 * terms it walks. A census result held in a private static field decides whether filtering is
 * allowed at all, so the tests set it directly and reset it after each test.
 */
package bons.furious.patch.integratedapi_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.craisinlord.integrated_api.world.terrainadaptation.CustomAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.EnhancedTerrainAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.NoneAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.TerrainAdaptationDirection;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierData;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierRigid;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedJigsawJunction;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class IapiBoundsTest {
    /** A Beardifier as both mixins leave it: Integrated API's data and this patch's holder. */
    static final class Data implements EnhancedBeardifierData, IapiBounds.Holder {
        ObjectListIterator<EnhancedBeardifierRigid> rigids;
        /**
         * Every Data starts with the single UP junction at the origin, so each walk below includes
         * it whenever its kernel reaches the sample.
         */
        ObjectListIterator<EnhancedJigsawJunction> junctions = ObjectArrayList.of(UP).listIterator();
        IapiBounds.Plan plan;
        final IapiBounds.View rigidView = new IapiBounds.View(), junctionView = new IapiBounds.View();

        Data(EnhancedBeardifierRigid... rigids) {
            this.rigids = ObjectArrayList.of(rigids).listIterator();
        }

        @Override public ObjectListIterator<EnhancedBeardifierRigid> getEnhancedRigidIterator() { return rigids; }
        @Override public void setEnhancedRigidIterator(ObjectListIterator<EnhancedBeardifierRigid> it) { rigids = it; }
        @Override public ObjectListIterator<EnhancedJigsawJunction> getEnhancedJunctionIterator() { return junctions; }
        @Override public void setEnhancedJunctionIterator(ObjectListIterator<EnhancedJigsawJunction> it) { junctions = it; }
        @Override public IapiBounds.Plan bons$iapiPlan() { return plan; }
        @Override public void bons$iapiSetPlan(IapiBounds.Plan plan) { this.plan = plan; }
        @Override public IapiBounds.View bons$iapiRigidView() { return rigidView; }
        @Override public IapiBounds.View bons$iapiJunctionView() { return junctionView; }
    }

    /**
     * A 4 by 4 by 4 box at the origin with a downward adaptation of 24; FAR is the same box 200
     * blocks away on x and z, and NONE has no adaptation, so its kernel reaches nowhere.
     */
    static final EnhancedBeardifierRigid NEAR = rigid(0, new CustomAdaptation(24, TerrainAdaptationDirection.DOWN));
    static final EnhancedBeardifierRigid FAR = rigid(200, new CustomAdaptation(24, TerrainAdaptationDirection.DOWN));
    static final EnhancedBeardifierRigid NONE = rigid(0, new NoneAdaptation());
    static final EnhancedJigsawJunction UP = new EnhancedJigsawJunction(new JigsawJunction(0, 0, 0),
            new CustomAdaptation(24, TerrainAdaptationDirection.UP));

    static EnhancedBeardifierRigid rigid(int at, EnhancedTerrainAdaptation adaptation) {
        return new EnhancedBeardifierRigid(new BoundingBox(at, 0, at, at + 4, 4, at + 4), adaptation);
    }

    static DensityFunction.FunctionContext at(int x, int y, int z) {
        return new DensityFunction.FunctionContext() {
            @Override public int m_207115_() { return x; }
            @Override public int m_207114_() { return y; }
            @Override public int m_207113_() { return z; }
        };
    }

    /** Integrated API's computeDensity: walks both lists and rewinds them, adding one per term. */
    static Operation<Double> compute(List<List<Object>> walks) {
        return args -> {
            EnhancedBeardifierData data = (EnhancedBeardifierData) args[2];
            List<Object> walked = new ArrayList<>();
            for (ObjectListIterator<?> it : List.of(data.getEnhancedRigidIterator(), data.getEnhancedJunctionIterator())) {
                while (it.hasNext()) walked.add(it.next());
                // Rewinding with back(Integer.MAX_VALUE) leaves each iterator at its start, so the
                // next call walks it from the beginning again.
                it.back(Integer.MAX_VALUE);
            }
            walks.add(walked);
            // Each term walked adds 1 to the incoming density, so the result shows how many terms
            // were visible.
            return (double) args[1] + walked.size();
        };
    }

    static void census(String value) throws Exception {
        Field field = IapiBounds.class.getDeclaredField("censusResult");
        field.setAccessible(true);
        field.set(null, value);
    }

    @AfterEach
    void forget() throws Exception {
        // Resets the cached census to null so the next test starts without a cached result.
        census(null);
    }

    @Test
    void aDensityWalksOnlyTheTermsWhoseKernelReachesIt() throws Exception {
        census("");
        Data data = new Data(NEAR, FAR, NONE);
        ObjectListIterator<EnhancedBeardifierRigid> rigids = data.rigids;
        List<List<Object>> walks = new ArrayList<>();

        // At (2, 10, 2) only NEAR and the UP junction reach. FAR is too far away on x and z, and
        // NONE never reaches, so the walk is [NEAR, UP] and the density is 0.5 + 2 = 2.5.
        assertEquals(2.5, IapiBounds.density(data, at(2, 10, 2), 0.5, data, compute(walks)));
        assertEquals(List.of(List.of(NEAR, UP)), walks);
        assertSame(rigids, data.rigids, "the lists are put back");
        // When nothing reaches, the original is not called and the input 0.5 comes back unchanged;
        // walks staying at one entry confirms this.
        assertEquals(0.5, IapiBounds.density(data, at(2, 40, 2), 0.5, data, compute(walks)), "nothing reaches y 40");
        assertEquals(0.5, IapiBounds.density(data, at(90, 10, 90), 0.5, data, compute(walks)));
        assertEquals(1, walks.size());
    }

    @Test
    void kernelsReachPastTheirBoxesAndUpKernelsReachHigher() throws Exception {
        census("");
        Data data = new Data(NEAR, NONE);
        IapiBounds.Plan plan = IapiBounds.plan(data.rigids, data.junctions);
        IapiBounds.View rigids = new IapiBounds.View(), junctions = new IapiBounds.View();
        // Each row is x, y, z, then the expected rigid and junction counts. NEAR, whose box spans
        // 0 to 4, is still selected at x -11 and at z 15 but not at x -12. The UP junction at the
        // origin covers x -12, y 12 and y -11, but not y -12 or y 13.
        int[][] cases = {{-11, 13, 15, 1, 0}, {-12, 12, 0, 0, 1}, {11, -11, -12, 0, 1}, {11, -12, -12, 0, 0}, {11, 13, 0, 1, 0}};
        for (int[] c : cases) {
            IapiBounds.select(plan, c[0], c[1], c[2], rigids, junctions);
            assertEquals(c[3], rigids.size(), "rigids at " + c[0] + "," + c[1] + "," + c[2]);
            assertEquals(c[4], junctions.size(), "junctions at " + c[0] + "," + c[1] + "," + c[2]);
        }
    }

    @Test
    void withoutTheCensusOrWithWalkedListsTheFullListsAreWalked() throws Exception {
        assertNotNull(IapiBounds.census(), "no empty-Beardifier census in this build");
        Data data = new Data(NEAR, FAR, NONE);
        List<List<Object>> walks = new ArrayList<>();
        // With a census result present the plan is unfiltered, so all four terms are walked even
        // at a point none of them reaches: 0.5 + 4 = 4.5.
        assertEquals(4.5, IapiBounds.density(data, at(90, 10, 90), 0.5, data, compute(walks)));
        assertTrue(data.plan.unfiltered);
        // A first argument that is not the Data object gets no filtering and walks the full lists.
        assertEquals(4.5, IapiBounds.density(new Object(), at(90, 10, 90), 0.5, data, compute(walks)), "another Beardifier");

        census("");
        Data walked = new Data(NEAR, FAR, NONE);
        // An iterator that has already been advanced cannot be planned from its start, so the plan
        // falls back to unfiltered.
        walked.rigids.next();
        assertTrue(IapiBounds.plan(walked.rigids, walked.junctions).unfiltered);
        // A null junction is a term the planner cannot classify, which also makes the plan
        // unfiltered.
        walked.junctions = ObjectArrayList.of((EnhancedJigsawJunction) null).listIterator();
        assertTrue(IapiBounds.plan(new Data(NEAR).rigids, walked.junctions).unfiltered, "an unknown term");
    }
}
