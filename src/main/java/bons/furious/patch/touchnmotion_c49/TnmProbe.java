package bons.furious.patch.touchnmotion_c49;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Walks Touch'n Motion's ground probe rays directly, with one collision context per player and frame,
 * when the level keeps vanilla's clip.
 */
public final class TnmProbe {
	private TnmProbe() {
	}

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * On unless the property is set to false, in any letter case.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.touchnmotionGroundProbeDirect", "true"));

	/**
	 * Off unless the property is set to true, in any letter case.
	 */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.touchnmotionGroundProbeDirect.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Rays walked directly */
	public static long walked;

	/** Held rays asked for by another level, so they ran through that level's own clip */
	public static long shipped;

	static final String OWN_CLIP = "bons.furious.mixin.vanilla_raycast.LevelClipMixin";

	private static Vec3 pendingFrom;

	private static Vec3 pendingTo;

	private static Entity pendingEntity;

	private static Level pendingLevel;

	/** Whether the held probe reads through TnmMemo */
	private static boolean pendingMemo;

	private static Entity ccEntity;
	private static Level ccLevel;
	private static int ccFrame;
	private static CollisionContext cc;

	// The walk's parameters travel in one reused holder read by the static step and miss methods.
	static final class Probe {
		Vec3 from, to;
		Level level;
		CollisionContext context;
		boolean memo;
		boolean busy;
	}

	private static final Probe PROBE = new Probe();

	public static final ClipContext INERT = new ClipContext(Vec3.f_82478_, Vec3.f_82478_, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null);

	// The verdict for the last level class asked about is remembered.
	private static Class<?> lastClass;
	private static boolean lastOk;

	private static volatile boolean announced;

	// The walk hardcodes vanilla's ray walk, so it only applies when no other mod's mixin changes
	// ClipContext or BlockGetter.
	private static final boolean CONTEXT_PLAIN = plain(ClipContext.class) && plain(BlockGetter.class);

	/**
	 * Per level class: empty when the walk may serve its probes, else the reason it steps aside,
	 * logged once.
	 */
	private static final ClassValue<String> LEVEL = new ClassValue<String>() {
		@Override
		protected String computeValue(Class<?> type) {
			String why = levelProblem(type);
			if (why == null) {
				return "";
			}
			LOGGER.warn("Bons and Furious: touchnmotion_ground_probe_direct steps aside for {}: {}; its probes run as shipped", type.getName(), why);
			return why;
		}
	};

	/**
	 * Holds the ray for the direct walk and returns the inert context when the walk can answer it;
	 * otherwise builds the ray as shipped.
	 */
	public static ClipContext context(Vec3 from, Vec3 to, ClipContext.Block interactionType, ClipContext.Fluid fluidContext, Entity entity, int site) {
		// PROBE.busy stops a ray asked for during a running walk from overwriting the shared
		// holder. Since && binds tighter than ||, the last test only concerns the memo site.
		if (!enabled || interactionType != ClipContext.Block.COLLIDER || fluidContext != ClipContext.Fluid.NONE || entity == null || !TnmFrame.here() || PROBE.busy || site == MEMO_SITE && !TnmMemo.enabled) {
			// A ray the walk cannot serve is built as usual.
			return new ClipContext(from, to, interactionType, fluidContext, entity);
		}
		// A null level leaves linear false, so the ray is built as shipped.
		Level level = entity.m_9236_();
		boolean linear = false;
		if (level != null) {
			Class<?> type = level.getClass();
			// This one-entry memo in front of the ClassValue serves the usual case of a single
			// level class.
			if (type == lastClass) {
				linear = lastOk;
			} else {
				linear = LEVEL.get(type).isEmpty();
				lastOk = linear;
				lastClass = type;
			}
		}
		if (linear) {
			pendingFrom = from;
			pendingTo = to;
			pendingEntity = entity;
			pendingLevel = level;
			// Only floor probes read through TnmMemo, and only while the frame has armed it.
			pendingMemo = site == FLOOR && TnmFrame.memoArmed && TnmMemo.enabled;
			// INERT tells the caller the ray is held. clip walks the held ray, never the ray INERT
			// carries.
			return INERT;
		}
		return new ClipContext(from, to, interactionType, fluidContext, entity);
	}

	/** Walks the held ray when asked by the level it was held for, else asks the level itself. */
	public static BlockHitResult clip(Level level) {
		Vec3 from = pendingFrom;
		Vec3 to = pendingTo;
		Entity entity = pendingEntity;
		Level held = pendingLevel;
		boolean memo = pendingMemo;
		// The held ray is cleared before it is used, so each held ray is answered once.
		pendingFrom = pendingTo = null;
		pendingEntity = null;
		pendingLevel = null;
		// A clip on a level other than the one the ray was held for runs that level's own clip
		// with the ray rebuilt.
		if (level != held) {
			shipped++;
			return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		} else if (SHADOW) {
			BlockHitResult mine = walk(level, from, to, entity, memo);
			BlockHitResult theirs = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
			shadow(mine, theirs);
			return theirs;
		}
		return walk(level, from, to, entity, memo);
	}

	/**
	 * The walk itself, reusing one collision context per entity, level and frame.
	 */
	static BlockHitResult walk(Level level, Vec3 from, Vec3 to, Entity entity, boolean memo) {
		if (!announced) {
			announce();
		}
		int frame = TnmFrame.frame;
		// The collision context is rebuilt whenever the entity, level or frame differs from the
		// cached one.
		if (entity != ccEntity || level != ccLevel || frame != ccFrame) {
			cc = CollisionContext.m_82750_(entity);
			ccEntity = entity;
			ccLevel = level;
			ccFrame = frame;
		}
		Probe state = PROBE;
		state.from = from;
		state.to = to;
		state.level = level;
		state.context = cc;
		state.memo = memo;
		if (memo) {
			TnmMemo.begin(level);
		}
		// While busy is set, context() builds nested rays as shipped. finally clears the flag even
		// when the walk throws.
		state.busy = true;
		try {
			walked++;
			return BlockGetter.m_151361_(from, to, state, TnmProbe::step, TnmProbe::miss);
		} finally {
			state.busy = false;
		}
	}

	// One step of the walk: the block's state and collision shape, clipped against the ray.
	private static BlockHitResult step(Probe state, BlockPos pos) {
		Level level = state.level;
		BlockState blockState;
		VoxelShape shape;
		if (state.memo) {
			TnmMemo.Entry entry = TnmMemo.entry(level, pos);
			blockState = entry.state;
			shape = TnmMemo.collision(entry, level, pos, state.context);
		} else {
			blockState = level.m_8055_(pos);
			shape = ClipContext.Block.COLLIDER.m_7544_(blockState, level, pos, state.context);
		}
		return level.m_45558_(state.from, state.to, pos, shape, blockState);
	}

	private static BlockHitResult miss(Probe state) {
		// away points from the end back to the start. From (0,5,0) to (0,1,0) gives (0,4,0), so
		// the miss reports face UP at the block holding the end.
		Vec3 away = state.from.m_82546_(state.to);
		return BlockHitResult.m_82426_(state.to, Direction.m_122366_(away.f_82479_, away.f_82480_, away.f_82481_), BlockPos.m_274446_(state.to));
	}

	/**
	 * Drops the cached collision context, the walk's references and the held ray.
	 */
	static void release() {
		// Clears every static reference, so no entity or level stays reachable from this class.
		ccEntity = null;
		ccLevel = null;
		cc = null;
		Probe state = PROBE;
		state.to = state.from = null;
		state.level = null;
		state.context = null;
		pendingFrom = pendingTo = null;
		pendingEntity = null;
		pendingLevel = null;
	}

	// Null when the walk may serve the level class, else the reason it may not.
	static String levelProblem(Class<?> type) {
		if (!CONTEXT_PLAIN) {
			return "another mod changes ClipContext or BlockGetter";
		} else if (!Level.class.isAssignableFrom(type)) {
			return "not a Level";
		}
		try {
			// Scans from the level class up to Level and no further. A clip counts unless OWN_CLIP
			// merged it, and Level's own getFluidState is ignored.
			for (Class<?> walk = type; walk != null; walk = walk.getSuperclass()) {
				for (Method method : walk.getDeclaredMethods()) {
					if (method.getParameterCount() != 1) {
						continue;
					}
					String name = method.getName();
					if (name.equals("m_45547_") && method.getParameterTypes()[0] == ClipContext.class) {
						MixinMerged merged = method.getAnnotation(MixinMerged.class);
						if (merged == null || !OWN_CLIP.equals(merged.mixin())) {
							return walk.getName() + " has its own clip" + (merged != null ? " (from " + merged.mixin() + ")" : "");
						}
					} else if (walk != Level.class && name.equals("m_6425_") && method.getParameterTypes()[0] == BlockPos.class) {
						// A level with its own getFluidState may answer the ray differently.
						return walk.getName() + " has its own getFluidState";
					}
				}
				if (walk == Level.class) {
					break;
				}
			}
		} catch (Throwable t) {
			// A class that cannot be inspected is refused rather than assumed usable.
			return "its class could not be inspected (" + t + ")";
		}
		return null;
	}

	/** Whether no method on the class comes from another mod's mixin. */
	static boolean plain(Class<?> type) {
		try {
			for (Method method : type.getDeclaredMethods()) {
				MixinMerged merged = method.getAnnotation(MixinMerged.class);
				// Mixins under bons.furious. do not count. Any other mixin disqualifies the class,
				// and so does a failed inspection.
				if (merged != null && !merged.mixin().startsWith("bons.furious.")) {
					return false;
				}
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	private static void shadow(BlockHitResult mine, BlockHitResult theirs) {
		SHADOW_CHECKS.incrementAndGet();
		if (key(mine).equals(key(theirs))) {
			return;
		}
		long mismatches = SHADOW_MISMATCHES.incrementAndGet();
		// Only the first 20 mismatches are logged, but the counter keeps counting.
		if (mismatches <= 20) {
			LOGGER.warn("Bons and Furious: touchnmotion_ground_probe_direct shadow mismatch #{}: {} where the shipped probe answered {}", mismatches, key(mine), key(theirs));
		}
	}

	static String key(BlockHitResult hit) {
		return hit == null ? "null" : hit.m_6662_() + " " + hit.m_82450_() + " " + hit.m_82434_() + " " + hit.m_82425_() + " " + hit.m_82436_();
	}

	private static synchronized void announce() {
		// Checked again under the lock, so the line is logged once even when two threads pass the
		// volatile check together.
		if (announced) {
			return;
		}
		announced = true;
		LOGGER.info("Bons and Furious: touchnmotion_ground_probe_direct applies (Touch'n Motion's ground probes walk the ray with one collision context per player and frame){}", SHADOW ? " - shadow verification on" : "");
	}

	/** Call-site markers passed by the mixins. */
	public static final int STRIDE = 0;
	public static final int FLOOR = 1;
	public static final int MEMO_SITE = 2;
}
