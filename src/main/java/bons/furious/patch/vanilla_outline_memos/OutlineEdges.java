/*
 * Lets the block outline reuse the edge list of the last shape it drew. forAllEdges wraps the
 * original edge walk: the first time a shape comes by it records the edges through a Recorder,
 * then replays them while the same shape instance keeps returning. Only one shape is kept at a
 * time, in the volatile Kept record, so any different shape replaces it. Before the memo is used,
 * neighboursKnown scans the checked classes once for merged mixins not in KNOWN_MIXINS and keeps
 * the patch out for good if it finds one.
 */
package bons.furious.patch.vanilla_outline_memos;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Shared guts for {@code vanilla_outline_edge_memo}: the block outline replays the edges of the shape it drew last instead of walking
 * that shape again. Only known shape classes take part, and only while no unknown mixin has been merged into the checked shape classes.
 */
public final class OutlineEdges {

	/** {@code -Dbons_and_furious.outlineEdgeMemo=false} turns the patch off. On by default. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.outlineEdgeMemo", "true"));

	/** {@code -Dbons_and_furious.outlineEdgeMemo.shadow=true} walks the kept shape every time and compares it with the kept edges. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.outlineEdgeMemo.shadow");

	/** Shadow-only counters. Zero outside shadow mode. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** How often edges were recorded and replayed. */
	public static long recorded;
	/**
	 * replayed also rises on shadow draws, which walk the shape anyway.
	 */
	public static long replayed;

	/** Shape classes whose edges may be kept. */
	static final Set<String> SHAPES = Set.of(
			"net.minecraft.world.phys.shapes.ArrayVoxelShape",
			"net.minecraft.world.phys.shapes.CubeVoxelShape",
			"net.minecraft.world.phys.shapes.SliceShape",
			"me.jellysquid.mods.lithium.common.shapes.VoxelShapeSimpleCube",
			"me.jellysquid.mods.lithium.common.shapes.VoxelShapeAlignedCuboid",
			"me.jellysquid.mods.lithium.common.shapes.VoxelShapeAlignedCuboidOffset",
			"me.jellysquid.mods.lithium.common.shapes.VoxelShapeEmpty");

	/**
	 * Classes checked for merged mixins.
	 */
	static final String[] CHECKED = {
			"net.minecraft.world.phys.shapes.VoxelShape",
			"net.minecraft.world.phys.shapes.ArrayVoxelShape",
			"net.minecraft.world.phys.shapes.CubeVoxelShape", "net.minecraft.world.phys.shapes.SliceShape",
			"net.minecraft.world.phys.shapes.DiscreteVoxelShape",
			"net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape",
			"net.minecraft.world.phys.shapes.SubShape"
	};

	/** Mixins that may be merged into the checked classes without turning the memo off. */
	static final Set<String> KNOWN_MIXINS = Set.of(
			"malte0811.ferritecore.mixin.blockstatecache.ArrayVSAccess", "malte0811.ferritecore.mixin.blockstatecache.BitSetDVSAccess",
			"malte0811.ferritecore.mixin.blockstatecache.DiscreteVSAccess", "malte0811.ferritecore.mixin.blockstatecache.SliceShapeAccess",
			"malte0811.ferritecore.mixin.blockstatecache.SubShapeAccess", "malte0811.ferritecore.mixin.blockstatecache.VoxelShapeAccess",
			"com.cerbon.cerbons_api.mixin.multipart_entities.InvokerArrayVoxelShape", "com.cerbon.cerbons_api.mixin.multipart_entities.VoxelShapeMixin",
			"team.creative.creativecore.mixin.VoxelShapeAccessor",
			"bons.furious.mixin.create_contraptions.VoxelShapeAccessor",
			"bons.furious.mixin.vanilla_lookup_loops.VoxelShapeClipBoxesMixin",
			"me.jellysquid.mods.lithium.mixin.block.moving_block_shapes.VoxelShapeMixin",
			"me.jellysquid.mods.lithium.mixin.shapes.precompute_shape_arrays.SimpleVoxelShapeMixin",
			"me.jellysquid.mods.lithium.mixin.shapes.specialized_shapes.VoxelShapeMixin"
	);

	/** The shape drawn last and its edges, six doubles per edge. */
	private record Kept(VoxelShape shape, double[] edges) {
	}

	/**
	 * Shape and edges sit in one record, so a reader always gets an edge array that belongs to the
	 * shape beside it, even if another call swaps the record meanwhile.
	 */
	private static volatile Kept kept;
	/** {@code 0} not checked yet, {@code 1} only known mixins, {@code 2} an unknown mixin was found. */
	private static volatile int neighbours;
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static final AtomicBoolean ANNOUNCED = new AtomicBoolean();
	/**
	 * ClassValue computes the name lookup once per class and then returns the stored answer, so
	 * the set check does not repeat every frame.
	 */
	private static final ClassValue<Boolean> KNOWN_SHAPE = new ClassValue<>() {
		@Override
		protected Boolean computeValue(final Class<?> type) {
			return SHAPES.contains(type.getName());
		}
	};

	/** Collects the edges of one walk into a flat array, six doubles per edge. */
	static final class Recorder implements Shapes.DoubleLineConsumer {
		/**
		 * Starts with room for 16 edges of six doubles each.
		 */
		double[] edges = new double[96];
		int size;

		@Override
		public void m_83161_(final double x0, final double y0, final double z0, final double x1, final double y1, final double z1) {
			// Grows by doubling when the next edge would not fit. For example, the 17th edge finds
			// size 96, and 96 + 6 > 96 grows the array to 192.
			if (size + 6 > edges.length) {
				edges = Arrays.copyOf(edges, edges.length * 2);
			}
			edges[size] = x0;
			edges[size + 1] = y0;
			edges[size + 2] = z0;
			edges[size + 3] = x1;
			edges[size + 4] = y1;
			edges[size + 5] = z1;
			size += 6;
		}

		double[] toArray() {
			// Trims to the filled part, so a kept array's length is always six times its edge
			// count.
			return Arrays.copyOf(edges, size);
		}
	}

	private OutlineEdges() {
	}

	/**
	 * Replays the kept edges when the same shape is drawn again; otherwise walks the shape through {@code original}, keeps its edges
	 * and draws them. Unknown shapes and a disabled patch go straight to {@code original}.
	 */
	public static void forAllEdges(final VoxelShape shape, final Shapes.DoubleLineConsumer consumer, final Operation<Void> original) {
		// A null shape is passed on unchanged, so its handling is left to the wrapped call.
		if (!enabled || shape == null) {
			original.call(shape, consumer);
			return;
		}
		// Exact class names are compared, so subclasses of listed classes go to original.
		// neighboursKnown is only reached for known shapes, so the mixin scan waits for the first
		// such shape.
		if (!KNOWN_SHAPE.get(shape.getClass()) || !neighboursKnown()) {
			original.call(shape, consumer);
			return;
		}

		double[] edges = null;
		Kept kept = OutlineEdges.kept;
		// Identity, not equals: only the very same instance is replayed, and an equal but distinct
		// shape is walked and replaces the kept record.
		if (kept != null && kept.shape == shape) {
			edges = kept.edges;
			replayed++;
			if (SHADOW) {
				// the shadow walk draws the fresh edges itself
				shadow(shape, edges, consumer, original);
				// Returning here keeps the replay loop below from drawing the edges a second time.
				return;
			}
		} else {
			// The walk goes into a Recorder rather than to consumer, so nothing is drawn during
			// it. The edges reach consumer only in the loop below, after the record is stored.
			final Recorder recorder = walk(shape, consumer, original);
			edges = recorder.toArray();
			OutlineEdges.kept = new Kept(shape, edges);
			recorded++;
		}

		// Edges are drawn in recorded order with six values per call: start x, y, z, then end x,
		// y, z.
		for (int i = 0; i < edges.length; i += 6) {
			consumer.m_83161_(edges[i], edges[i + 1], edges[i + 2], edges[i + 3], edges[i + 4], edges[i + 5]);
		}
	}

	/** Walks the shape into a recorder. If the walk fails, the edges recorded so far are drawn before the failure is rethrown. */
	private static Recorder walk(final VoxelShape shape, final Shapes.DoubleLineConsumer consumer, final Operation<Void> original) {
		final Recorder recorder = new Recorder();
		try {
			original.call(shape, recorder);
		} catch (final RuntimeException | Error failure) {
			for (int i = 0; i < recorder.size; i += 6) {
				consumer.m_83161_(recorder.edges[i], recorder.edges[i + 1], recorder.edges[i + 2], recorder.edges[i + 3], recorder.edges[i + 4], recorder.edges[i + 5]);
			}
			throw failure;
		}
		return recorder;
	}

	/** Shadow verification: walks the shape again, compares the result with the kept edges and draws the fresh edges. */
	private static void shadow(final VoxelShape shape, final double[] edges, final Shapes.DoubleLineConsumer consumer, final Operation<Void> original) {
		// Going through walk means a failing shadow walk also draws its partial edges and
		// rethrows, leaving the kept record as it was.
		final Recorder fresh = walk(shape, consumer, original);
		SHADOW_CHECKS.incrementAndGet();
		final double[] live = fresh.toArray();
		// Arrays.equals on doubles compares bit patterns, so 0.0 and -0.0 differ. The && lets the
		// counter rise only on a mismatch, and only the first 20 mismatches are logged.
		if (!Arrays.equals(live, edges) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
			LOGGER.warn("Bons and Furious: vanilla_outline_edge_memo SHADOW MISMATCH {}: {} walked {} edges, {} were kept",
					SHADOW_MISMATCHES.get(), shape, live.length / 6, edges.length / 6);
		}
		for (int i = 0; i < live.length; i += 6) {
			consumer.m_83161_(live[i], live[i + 1], live[i + 2], live[i + 3], live[i + 4], live[i + 5]);
		}
	}

	/**
	 * Whether the checked shape classes carry only known mixins. Decided on the first call and logged once.
	 */
	static boolean neighboursKnown() {
		// The volatile is read once. After a decision the answer is fixed for the life of the
		// class, whatever happens to enabled.
		final int state = neighbours;
		if (state != 0) {
			return state == 1;
		}

		// Two first calls at once may both scan. They read the same classes and reach the same
		// answer, and ANNOUNCED keeps the log to one line.
		final String unknown = unknownMixin();
		final int decided = unknown == null ? 1 : 2;
		neighbours = decided;
		if (ANNOUNCED.compareAndSet(false, true)) {
			if (unknown != null) {
				LOGGER.info("Bons and Furious: vanilla_outline_edge_memo stays off because a shape class also carries {}", unknown);
			} else {
				LOGGER.info("Bons and Furious: vanilla_outline_edge_memo: the block outline replays the edges of the shape it drew last{}",
						SHADOW ? " (SHADOW MODE: the shape is walked every frame and compared)" : "");
			}
		}
		return decided == 1;
	}

	/** The first unknown mixin merged into a checked class, {@code null} if there is none, or a note if the check failed. */
	static String unknownMixin() {
		try {
			for (final String type : CHECKED) {
				// Loading with initialize false reads declared methods without running static
				// initializers. A missing class throws ClassNotFoundException, which the outer
				// catch turns into a note, and that note keeps the patch off.
				final String mixin = unknownMixin(Class.forName(type, false, OutlineEdges.class.getClassLoader()));
				if (mixin != null) {
					return mixin;
				}
			}
			// lithium's shape classes are only checked when they are present
			for (final String type : SHAPES) {
				if (!type.startsWith("me.jellysquid.")) {
					continue;
				}
				final Class<?> loaded;
				try {
					loaded = Class.forName(type, false, OutlineEdges.class.getClassLoader());
				} catch (final ClassNotFoundException absent) {
					continue;
				}
				final String mixin = unknownMixin(loaded);
				if (mixin != null) {
					return mixin;
				}
			}
			return null;
		} catch (final Throwable failure) {
			// Any failure, even an Error, returns non-null text, so neighboursKnown treats it like
			// an unknown mixin and the memo stays off.
			return "(check failed: " + failure + ")";
		}
	}

	static String unknownMixin(final Class<?> clazz) {
		// getDeclaredMethods sees only this class's own methods, so a mixin in a superclass is
		// caught only when that superclass is in the list. The text for the first unknown one
		// found reads mixin -> class.method.
		for (final Method method : clazz.getDeclaredMethods()) {
			final MixinMerged merged = method.getAnnotation(MixinMerged.class);
			if (merged != null && !KNOWN_MIXINS.contains(merged.mixin())) {
				return merged.mixin() + " -> " + clazz.getName() + "." + method.getName();
			}
		}
		return null;
	}
}
