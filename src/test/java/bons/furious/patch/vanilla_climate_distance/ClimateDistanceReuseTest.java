/*
 * Checks ClimateDistanceReuse.search against the shipped tree search reached through
 * ClimateDistanceReuse.SEARCH, on a small tree of Climate RTree leaves and subtrees built by
 * reflection. tree() builds the nodes and records every leaf in leaves, so a test can pass an
 * existing leaf as the starting best. metric() wraps a distance function in a proxy whose counted
 * calls land in asked. One test registers the metric with know and expects the same leaf with no
 * metric calls; the other leaves the metric unregistered and expects the shipped result with the
 * metric being asked.
 */
package bons.furious.patch.vanilla_climate_distance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.ToLongBiFunction;

import org.junit.jupiter.api.Test;

class ClimateDistanceReuseTest {

	/**
	 * Filled in creation order: index 0 is the leaf at (0,0)-(10,10), and index 5 is the leaf at
	 * (50,50)-(60,60), because inner's two leaves are built before b's first leaf.
	 */
	final List<Object> leaves = new ArrayList<>();
	/**
	 * JUnit makes a fresh test instance per test, so each test starts this count at zero.
	 */
	final AtomicInteger asked = new AtomicInteger();

	/** Two parameters; leaves are small boxes, grouped under nested subtrees. */
	Object tree() throws Exception {
		// The boxes nest: inner has the same box as b and sits inside it, so the search must go
		// down two subtree levels to reach inner's leaves, while the root spans 0..110 by 0..80.
		Object a = subTree(new long[] {0, 0, 30, 30}, leaf(0, 0, 10, 10), leaf(20, 0, 30, 10), leaf(0, 20, 10, 30));
		Object inner = subTree(new long[] {50, 50, 80, 80}, leaf(70, 50, 80, 60), leaf(50, 70, 60, 80));
		Object b = subTree(new long[] {50, 50, 80, 80}, leaf(50, 50, 60, 60), inner);
		return subTree(new long[] {0, 0, 110, 80}, a, b, leaf(100, 0, 110, 10));
	}

	Object leaf(long x0, long y0, long x1, long y1) throws Exception {
		Constructor<?> c = ctor("Leaf", long[].class, long[].class);
		Object leaf = c.newInstance(new long[] {x0, y0}, new long[] {x1, y1});
		leaves.add(leaf);
		return leaf;
	}

	/** The box is {x0, y0, x1, y1}, the span of the children. */
	Object subTree(long[] box, Object... children) throws Exception {
		// The array's component type must be ClimateDistanceReuse.NODE rather than Object, so that
		// array.getClass() matches the SubTree constructor's parameter type.
		Object array = Array.newInstance(ClimateDistanceReuse.NODE, children.length);
		for (int i = 0; i < children.length; i++) Array.set(array, i, children[i]);
		return ctor("SubTree", long[].class, long[].class, array.getClass()).newInstance(new long[] {box[0], box[1]}, new long[] {box[2], box[3]}, array);
	}

	static Constructor<?> ctor(String node, Class<?>... types) throws Exception {
		// Leaf and SubTree are nested in Climate.RTree; setAccessible lets reflection call the
		// declared constructor whatever its access.
		Constructor<?> c = Class.forName("net.minecraft.world.level.biome.Climate$RTree$" + node).getDeclaredConstructor(types);
		c.setAccessible(true);
		return c;
	}

	/** A metric that counts how often it is asked. */
	Object metric(ToLongBiFunction<Object, long[]> distance) {
		return Proxy.newProxyInstance(ClimateDistanceReuse.METRIC.getClassLoader(), new Class<?>[] {ClimateDistanceReuse.METRIC},
				(proxy, method, args) -> {
					// Only m_186809_ is counted and answered by the given function, with args[0]
					// as the node and args[1] as the target; any other method is passed to
					// method.invoke on this test object.
					if (!method.getName().equals("m_186809_")) return method.invoke(this, args);
					asked.incrementAndGet();
					return distance.applyAsLong(args[0], (long[]) args[1]);
				});
	}

	static long nodeDistance(Object node, long[] target) {
		try {
			// invokeExact needs the call site's types to match the handle's type exactly, hence
			// the long cast; any throwable becomes an AssertionError so the method fits
			// ToLongBiFunction.
			return (long) ClimateDistanceReuse.DISTANCE.invokeExact(node, target);
		} catch (Throwable t) {
			throw new AssertionError(t);
		}
	}

	static Object vanilla(Object root, long[] target, Object best, Object metric) throws Throwable {
		// The (Object) cast keeps the call site's return type exact, which invokeExact requires.
		return (Object) ClimateDistanceReuse.SEARCH.invokeExact(root, target, best, metric);
	}

	@Test
	void aKnownMetricsSearchFindsVanillasLeafWithoutAskingTheMetric() throws Throwable {
		Object root = tree();
		Object metric = metric(ClimateDistanceReuseTest::nodeDistance);
		ClimateDistanceReuse.know(metric);
		// The targets fall inside leaves, in gaps between subtrees, inside the nested boxes and
		// outside the root box on several sides.
		long[][] targets = {{5, 5}, {45, 45}, {75, 55}, {64, 64}, {200, 5}, {25, 25}, {-10, 90}};
		for (long[] target : targets) {
			// Each target is searched with no starting best and with two different leaves as best,
			// and every combination must match the shipped search.
			for (Object best : new Object[] {null, leaves.get(0), leaves.get(5)}) {
				Object expected = vanilla(root, target, best, metric);
				// The count is cleared after the shipped search, which does ask the metric, so
				// only calls made by ClimateDistanceReuse.search are checked.
				asked.set(0);
				assertSame(expected, ClimateDistanceReuse.search(root, target, best, metric));
				assertEquals(0, asked.get());
			}
		}
	}

	@Test
	void otherMetricsAreSearchedAsShipped() throws Throwable {
		Object root = tree();
		// Prefers what is far: only the metric itself can tell.
		Object far = metric((node, target) -> Long.MAX_VALUE / 2 - nodeDistance(node, target));
		long[] target = {5, 5};

		Object found = ClimateDistanceReuse.search(root, target, null, far);

		assertSame(vanilla(root, target, null, far), found);
		// asked started at zero for this test instance, so any count shows the unregistered metric
		// was consulted.
		assertTrue(asked.get() > 0);
	}
}
