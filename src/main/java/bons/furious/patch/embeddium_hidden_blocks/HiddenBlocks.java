package bons.furious.patch.embeddium_hidden_blocks;

import bons.furious.mixin.embeddium_hidden_blocks.BlockRendererOcclusionAccessor;
import bons.furious.mixin.embeddium_hidden_blocks.BlockRendererRegistryAccessor;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.LongAdder;

import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockOcclusionCache;
import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderCache;
import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderContext;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.SingleThreadedRandomSource;
import net.minecraftforge.client.model.data.ModelData;

import org.embeddedt.embeddium.api.BlockRendererRegistry;
import org.embeddedt.embeddium.model.UnwrappableBakedModel;
import org.embeddedt.embeddium.render.frapi.FRAPIModelUtils;
import org.slf4j.Logger;

/**
 * {@code Bons and Furious: embeddium_hidden_block_skip} — don't draw a block that cannot be seen.
 *
 * <p>If a block is drawn by a model whose every quad belongs to a face, and Embeddium's occlusion
 * cache says none of its six faces is to be drawn, the block is given the shape
 * {@link RenderShape#INVISIBLE} instead of {@link RenderShape#MODEL}.
 *
 * <p>Left alone are:
 * <ul>
 *   <li>blocks with a block entity;</li>
 *   <li>every block while custom block renderers are registered with Embeddium, since such a
 *       renderer may draw a block whose faces are all hidden;</li>
 *   <li>models not marked as face-only, and FRAPI models;</li>
 *   <li>blocks with a face that is to be drawn.</li>
 * </ul>
 *
 * <p>{@code bons_and_furious.hiddenBlocks=false} turns it off.
 * {@code bons_and_furious.hiddenBlocks.verify=true} draws the block as shipped and checks that its
 * model has no quad without a face. {@code bons_and_furious.hiddenBlocks.metrics=true} (implied by
 * verify) prints counters at shutdown.
 */
public final class HiddenBlocks {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Volatile and read on every call, so it can be switched at runtime; the verify and metrics
	 * properties are final and fixed when the class loads.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.hiddenBlocks", "true"));
	static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.hiddenBlocks.verify");
	static final boolean METRICS = VERIFY || Boolean.getBoolean("bons_and_furious.hiddenBlocks.metrics");

	/**
	 * These are counted only when METRICS is set; in verify mode SKIPPED counts blocks that would
	 * have been skipped but were still drawn.
	 */
	public static final LongAdder SKIPPED = new LongAdder();
	public static final LongAdder VISIBLE = new LongAdder();
	public static final LongAdder OTHER_MODEL = new LongAdder();
	public static final LongAdder CUSTOM = new LongAdder();
	public static final LongAdder WRONG = new LongAdder();

	/**
	 * Direction.values() returns a new array on each call, so the six faces are copied once here
	 * for the per-block loop.
	 */
	private static final Direction[] FACES = Direction.values();

	static {
		if (METRICS) {
			// Prints a summary of the counters at shutdown.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
					"Bons and Furious embeddium_hidden_block_skip: model blocks " + (VERIFY
							? "the switch would skip (drawn as shipped and checked) " : "skipped ")
							+ SKIPPED.sum()
							+ ", with a visible face " + VISIBLE.sum()
							+ ", models not known to be face-only " + OTHER_MODEL.sum()
							+ ", left alone because custom block renderers are registered " + CUSTOM.sum()
							+ (VERIFY ? ", of the checked ones with a quad that belongs to no face "
									+ WRONG.sum() : "")), "Bons and Furious hidden blocks summary"));
		}
	}

	/** Implemented by models that can tell whether all of their quads belong to a face. */
	public interface CulledOnly {
		boolean bons$culledOnly();
	}

	private HiddenBlocks() {}

	/**
	 * Whether the model is marked as drawing only quads that belong to a face, and is not a FRAPI
	 * model.
	 */
	public static boolean culledOnly(BakedModel model) {
		// The FRAPI check runs only for models already marked face-only, since && stops at the
		// first false.
		return (model instanceof CulledOnly marked
				&& marked.bons$culledOnly()
				&& !FRAPIModelUtils.isFRAPIModel(model));
	}

	/** Embeddium's sources of custom block renderers, read once. */
	private static volatile List<?> populators;
	private static volatile boolean customSaid;

	/** Whether any custom block renderers are registered with Embeddium; logged once if so. */
	private static boolean customRenderers() {
		List<?> list = populators;
		if (list == null) {
			// Fetched on the first call and kept; later calls only check whether it is empty.
			list = ((BlockRendererRegistryAccessor) (Object) BlockRendererRegistry.instance()).bons$renderPopulators();
			populators = list;
		}
		if (list.isEmpty()) return false;
		// The notice goes out the first time a non-empty list is seen, not once per block.
		if (!customSaid) {
			customSaid = true;
			LOGGER.info("Bons and Furious: embeddium_hidden_block_skip leaves every block to"
					+ " Embeddium: {} source(s) of custom block renderers are registered with it,"
					+ " and such a renderer may draw a block whose faces are all hidden",
					Integer.valueOf(list.size()));
		}
		return true;
	}

	/**
	 * The check of {@code -Dbons_and_furious.hiddenBlocks.verify=true}: reports the first layer in
	 * which the unwrapped model has quads without a face.
	 */
	private static void verify(BakedModel model, BlockState state, BlockPos pos, BlockAndTintGetter level,
			Map<BlockPos, ModelData> modelData) {
		try {
			// Uses the position's own model data from the chunk's map, falling back to EMPTY when
			// none is held for this position.
			ModelData data = model.getModelData(level, pos, state, modelData.getOrDefault(pos, ModelData.EMPTY));
			long seed = state.m_60726_(pos);
			RandomSource random = new SingleThreadedRandomSource(seed);
			// Checked the way Embeddium draws it: unwrapped where possible.
			model = UnwrappableBakedModel.unwrapIfPossible(model, random);
			random.m_188584_(seed);
			for (RenderType layer : model.getRenderTypes(state, random, data)) {
				random.m_188584_(seed);
				// A null side asks for the quads tied to no face; a block hidden on all six faces
				// would still show these.
				int unsided = model.getQuads(state, null, random, data, layer).size();
				if (unsided != 0) {
					WRONG.increment();
					LOGGER.error("Bons and Furious: embeddium_hidden_block_skip would have skipped"
							+ " {} at {}, but its model {} has {} quad(s) without a face in layer {}",
							state, pos.m_7949_(), model.getClass().getName(), Integer.valueOf(unsided), layer);
					// Stops at the first offending layer, so there is one error per block.
					return;
				}
			}
		} catch (Throwable t) {
			// A check that throws is counted as wrong, so the failure shows in the shutdown
			// summary.
			WRONG.increment();
			LOGGER.error("Bons and Furious: embeddium_hidden_block_skip could not check {} at {}",
					state, pos.m_7949_(), t);
		}
	}

	/**
	 * The decision: the shape to draw the block with, {@link RenderShape#INVISIBLE} for a
	 * face-only model block with no face to draw, otherwise the given shape.
	 */
	public static RenderShape shape(RenderShape baked, BlockRenderCache cache,
			BlockRenderContext ctx, BlockState state, BlockPos pos, Map<BlockPos, ModelData> modelData) {
		// Cheap field checks come first; only MODEL blocks can be made invisible, and every other
		// shape is returned unchanged.
		if (baked != RenderShape.MODEL || !enabled) {
			return baked;
		} else if (state.m_155947_()) {
			return baked;
		} else if (customRenderers()) {
			// While custom renderers exist, every MODEL block ends here and its model is never
			// looked up.
			if (METRICS) CUSTOM.increment();
			return baked;
		}
		BakedModel model = cache.getBlockModels().m_110893_(state);
		// Unmarked and FRAPI models are drawn as shipped.
		if (!culledOnly(model)) {
			if (METRICS) OTHER_MODEL.increment();
			return baked;
		}
		BlockOcclusionCache cullingCache = ((BlockRendererOcclusionAccessor) (Object) cache.getBlockRenderer()).bons$occlusionCache();
		// Asked on the slice the chunk compiler holds.
		BlockAndTintGetter level = ctx.localSlice();
		for (Direction dir : FACES) {
			// One face to draw is enough to keep the block; it is hidden only when all six report
			// nothing to draw.
			if (cullingCache.shouldDrawSide(state, level, pos, dir)) {
				if (METRICS) VISIBLE.increment();
				return baked;
			}
		}
		if (METRICS) SKIPPED.increment();
		if (VERIFY) {
			verify(model, state, pos, level, modelData);
			// Verify mode never changes the shape; it only checks the model.
			return baked;
		}
		return RenderShape.INVISIBLE;
	}
}
