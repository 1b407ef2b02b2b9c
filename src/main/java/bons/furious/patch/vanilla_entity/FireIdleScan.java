package bons.furious.patch.vanilla_entity;

import bons.furious.guard.Declared;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * {@code vanilla_fire_scan_idle_skip}: the fire check of a moving entity that is
 * not burning skips its block reads when the fire timer is idle, i.e. already at
 * {@code -getFireImmuneTicks()}. Entity and level classes that override the
 * involved methods make the patch stand down.
 */
public final class FireIdleScan {

	private static final Logger LOGGER = LogUtils.getLogger();

	/** Whether the patch applies; on unless the system property is {@code false}. */
	public static volatile boolean enabled =
			!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.fireScanIdleSkip", "true"));

	/** Shadow mode: the original scan also runs and its result is compared. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.fireScanIdleSkip.shadow");

	/** Number of shadow checks run. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

	/** Number of shadow checks whose assumptions about the fire timer did not hold. */
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Number of shadow checks where the original scan found a matching block. */
	public static final AtomicLong SHADOW_TOUCHING = new AtomicLong();

	/** Chunk key that matches no chunk. */
	private static final long NO_KEY = Long.MIN_VALUE;

	private static volatile boolean announced;

	private FireIdleScan() {}

	private static final MethodType SET_TICKS_SIG = MethodType.methodType(void.class, int.class);
	private static final MethodType IMMUNE_TICKS_SIG = MethodType.methodType(int.class);

	/**
	 * The fire immune ticks assumed for the entity class; {@code 0} means: stand down.
	 */
	static final ClassValue<Integer> GFIT = new ClassValue<>() {
		@Override
		protected Integer computeValue(Class<?> cls) {
			if (!Entity.class.isAssignableFrom(cls)) return 0;
			// Fast path: a class outside Player that inherits both timer methods from Entity uses
			// the vanilla value of 1.
			if (!Player.class.isAssignableFrom(cls)
					&& Declared.inherits(cls, Entity.class, "m_7311_", SET_TICKS_SIG)
					&& Declared.inherits(cls, Entity.class, "m_6101_", IMMUNE_TICKS_SIG)) return 1;
			int immuneTicks = 1;
			// Walks from the class up to Entity. Player's own declarations are accepted and set
			// the value to 20; a declaration in any other class makes the patch stand down.
			for (Class<?> c = cls; c != Entity.class; c = c.getSuperclass()) {
				if (c == Player.class) {
					immuneTicks = 20;
					continue;
				}
				String problem = declares(c, "m_7311_", int.class)
						? describe(c, "m_7311_", "setRemainingFireTicks(int)", int.class)
						: declares(c, "m_6101_")
							? describe(c, "m_6101_", "getFireImmuneTicks()") : null;
				if (problem != null) {
					standDown("entities of class " + cls.getName(), "the fire timer methods are not only Entity's or Player's: " + problem);
					return 0;
				}
			}
			return immuneTicks;
		}
	};

	/**
	 * Whether the level class uses the vanilla block state and chunk access; a class that does not makes the patch stand down.
	 */
	static final ClassValue<Boolean> LEVEL_OK = new ClassValue<>() {
		@Override
		protected Boolean computeValue(Class<?> cls) {
			String reason = levelReason(cls);
			if (reason != null) standDown("level class " + cls.getName(), reason);
			return reason == null;
		}
	};

	/** The reason the level class is not accepted, or {@code null} if it is. */
	static String levelReason(Class<?> levelClass) {
		try {
			// Stops at Level, because Level's own declarations are the ones the patch assumes.
			for (Class<?> c = levelClass; c != null && c != Level.class; c = c.getSuperclass()) {
				if (declares(c, "m_8055_", BlockPos.class)) return "it overrides " + describe(c, "m_8055_", "getBlockState(BlockPos)", BlockPos.class);
				if (declares(c, "m_6325_", int.class, int.class)) return "it overrides " + describe(c, "m_6325_", "getChunk(int, int)", int.class, int.class);
				if (declares(c, "m_46745_", BlockPos.class)) return "it overrides " + describe(c, "m_46745_", "getChunkAt(BlockPos)", BlockPos.class);
			}
			// getMethod finds the public method wherever it is declared. Only the vanilla
			// interface defaults are accepted.
			Class<?> ifLoadedOwner = levelClass.getMethod("m_46847_", AABB.class).getDeclaringClass();
			if (ifLoadedOwner != LevelReader.class) return "getBlockStatesIfLoaded(AABB) comes from " + ifLoadedOwner.getName();
			Class<?> statesOwner = levelClass.getMethod("m_45556_", AABB.class).getDeclaringClass();
			if (statesOwner != BlockGetter.class) return "getBlockStates(AABB) comes from " + statesOwner.getName();
			Class<?> chunks = levelClass.getMethod("m_46812_", int.class, int.class, int.class, int.class, int.class, int.class).getDeclaringClass();
			if (chunks != LevelReader.class) return "hasChunksAt(int x6) comes from " + chunks.getName();
			return null;
		} catch (Throwable t) {
			return "its methods could not be inspected (" + t + ")";
		}
	}

	/**
	 * Whether the class itself declares the method: the exact signature if it is no bridge, otherwise any
	 * non-bridge method of that name and parameter count. Errors other than a missing method count as declared.
	 */
	static boolean declares(Class<?> cls, String srgName, Class<?>... params) {
		try {
			// A bridge alone does not count. The search then looks for a non-bridge method with
			// the same name and parameter count, which covers overrides whose parameter types
			// differ after erasure.
			if (!cls.getDeclaredMethod(srgName, params).isBridge()) return true;
			for (Method m : cls.getDeclaredMethods()) if (!m.isBridge() && m.getName().equals(srgName) && m.getParameterCount() == params.length) return true;
			return false;
		} catch (NoSuchMethodException ignored) {
			return false;
		} catch (Throwable t) {
			return true;
		}
	}

	/** Names the overriding method and, if known, the mixin that merged it. */
	static String describe(Class<?> owner, String srgName, String readableName, Class<?>... params) {
		String result = owner.getName() + "." + readableName + " [" + srgName + "]";
		try {
			MixinMerged merged = owner.getDeclaredMethod(srgName, params).getAnnotation(MixinMerged.class);
			if (merged != null) result += ", merged by the mixin " + merged.mixin();
		} catch (Throwable ignored) {
			// the description without the mixin is kept
		}
		return result;
	}

	/** Number of stand-down messages so far; only the first 16 are logged. */
	private static final AtomicInteger STAND_DOWN_LINES = new AtomicInteger();

	private static volatile boolean radiumAnnounced;

	/** {@code Entity.getFireImmuneTicks()} for the shadow check, or {@code null} if unavailable. */
	private static final MethodHandle GET_FIRE_IMMUNE_TICKS;

	static {
		MethodHandle handle = null;
		try {
			// The asType gives the handle the type (Entity)int, which the invokeExact call in
			// shadow() needs, including its int cast.
			handle = MethodHandles.privateLookupIn(Entity.class, MethodHandles.lookup())
					.findVirtual(Entity.class, "m_6101_", MethodType.methodType(int.class))
					.asType(MethodType.methodType(int.class, Entity.class));
		} catch (Throwable t) {
			LOGGER.debug("Bons and Furious: vanilla_fire_scan_idle_skip shadow check unavailable ({})", t.toString());
		}
		// Stays null if the lookup failed. The shadow check then throws and records a mismatch for
		// every check.
		GET_FIRE_IMMUNE_TICKS = handle;
	}

	static void standDown(String scope, String cause) {
		int seen = STAND_DOWN_LINES.incrementAndGet();
		// The counter keeps rising past 16. Only the 16th line notes that later classes are not
		// logged.
		if (seen <= 16) {
			LOGGER.info("Bons and Furious: vanilla_fire_scan_idle_skip steps aside for {}: {}{}",
					scope, cause, seen == 16 ? " (further classes are not logged)" : "");
		}
	}

	/** Whether Radium's fire and lava cache already handles the call, in which case the patch steps aside. */
	private static boolean radiumStepsAside() {
		// Checked on every call; only the message is limited to once.
		if (!BlockScans.radiumCacheApplied()) return false;
		if (!radiumAnnounced) {
			radiumAnnounced = true;
			LOGGER.info("Bons and Furious: vanilla_fire_scan_idle_skip steps aside: Radium applies its experimental fire and lava cache to the same call");
		}
		return true;
	}

	/**
	 * Replaces the block state stream of the fire check with an {@link IdleStream} when the entity's fire timer is idle
	 * and the box lies within the build height; otherwise runs the original call.
	 */
	public static Stream<BlockState> scan(Entity entity, boolean wasOnFire, int remainingFireTicks, Level level, AABB box,
			Operation<Stream<BlockState>> original) {
		// The timer is idle only at exactly -gfit: -20 for a player and -1 for other entities. Any
		// other negative value runs the original scan.
		if (enabled && !wasOnFire && remainingFireTicks < 0) {
			int gfit = GFIT.get(entity.getClass());
			// The class checks are cached per class, so stand-down messages appear once per entity
			// or level class.
			if (gfit != 0 && remainingFireTicks == -gfit && LEVEL_OK.get(level.getClass()) && !radiumStepsAside()) {
				// Floors the box bounds; a minimum x of -0.3 becomes -1.
				int x0 = Mth.m_14107_(box.f_82288_);
				int y0 = Mth.m_14107_(box.f_82289_);
				int z0 = Mth.m_14107_(box.f_82290_);
				int x1 = Mth.m_14107_(box.f_82291_);
				int y1 = Mth.m_14107_(box.f_82292_);
				int z1 = Mth.m_14107_(box.f_82293_);
				// The minimum build height is inclusive and the maximum is exclusive; boxes
				// outside this range run the original scan.
				if (y0 >= level.m_141937_() && y1 < level.m_151558_()) {
					if (!announced) announce();
					return new IdleStream(entity, gfit, level, box, original, x0, y0, z0, x1, y1, z1);
				}
			}
		}
		return original.call(level, box);
	}

	private static void announce() {
		announced = true;
		LOGGER.info("Bons and Furious: vanilla_fire_scan_idle_skip applies (the fire check of moving entities that are not burning skips its block reads){}",
				SHADOW ? " - shadow verification on" : "");
	}

	/**
	 * Stream that answers {@code noneMatch} with {@code true} without reading block states; every other terminal
	 * operation runs the original scan.
	 */
	public static final class IdleStream extends DeferredStream<BlockState> {

		private final Entity entity;
		private final int gfit;
		private final Level level;
		private final AABB box;
		private final Operation<Stream<BlockState>> original;
		private final int x0;
		private final int y0;
		private final int z0;
		private final int x1;
		private final int y1;
		private final int z1;
		/** Set while {@code noneMatch} runs, so that {@link #anyLoop} may skip the block reads. */
		private boolean none;

		public IdleStream(Entity entity, int gfit, Level level, AABB box,
				Operation<Stream<BlockState>> original, int x0, int y0, int z0, int x1, int y1, int z1) {
			this.entity = entity;
			this.gfit = gfit;
			this.level = level;
			this.box = box;
			this.original = original;
			this.x0 = x0;
			this.y0 = y0;
			this.z0 = z0;
			this.x1 = x1;
			this.y1 = y1;
			this.z1 = z1;
		}

		@Override
		protected Stream<BlockState> build() {
			return original.call(level, box);
		}

		@Override
		public boolean noneMatch(Predicate<? super BlockState> predicate) {
			// The finally resets the flag even when the predicate throws, so later terminal
			// operations do not skip the scan.
			none = true;
			try {
				return super.noneMatch(predicate);
			} finally {
				none = false;
			}
		}

		@Override
		protected boolean anyLoop(Predicate<? super BlockState> predicate) {
			// Outside noneMatch, for example in anyMatch, the real answer is needed, so the
			// original scan runs.
			if (!none) {
				return original.call(level, box).anyMatch(predicate);
			}
			Level level = this.level;
			// Chunks are fetched only when every chunk of the box is loaded. Otherwise no chunk is
			// touched and the scan still reports no match.
			if (level.m_46812_(x0, y0, z0, x1, y1, z1)) {
				// fetch the chunks the original scan would read, once per chunk column in a row
				long lastKey = NO_KEY;
				// The key changes only when x crosses a chunk border, so a row inside one chunk
				// costs one getChunk. A box that spans two chunks in x fetches both again on every
				// y and z row.
				for (int z = z0; z <= z1; z++) {
					int chunkZ = z >> 4;
					for (int y = y0; y <= y1; y++) {
						for (int x = x0; x <= x1; x++) {
							int chunkX = x >> 4;
							// Packs chunkX into the low 32 bits and chunkZ into the high 32 bits;
							// the masks stop a negative chunkX from filling the high half with
							// ones. For example, x = -1 gives chunkX = -1 (the shift rounds down)
							// and chunkZ = 0, so the key is 0x00000000ffffffff.
							long key = chunkX & 0xffffffffL | (chunkZ & 0xffffffffL) << 32;
							if (key != lastKey) {
								level.m_6325_(chunkX, chunkZ);
								lastKey = key;
							}
						}
					}
				}
			}
			if (SHADOW) shadow(predicate);
			// The skipped scan counts as having found no block, whatever the shadow check saw.
			return false;
		}

		@Override
		protected boolean allLoop(Predicate<? super BlockState> predicate) {
			return original.call(level, box).allMatch(predicate);
		}

		/** Runs the original scan and checks that the fire timer assumptions still hold. */
		private void shadow(Predicate<? super BlockState> predicate) {
			SHADOW_CHECKS.incrementAndGet();
			if (!original.call(level, box).noneMatch(predicate)) {
				SHADOW_TOUCHING.incrementAndGet();
			}
			String problem = null;
			try {
				// The checks run after the original scan, so they catch timer changes made during
				// the tick.
				int immuneTicks = (int) GET_FIRE_IMMUNE_TICKS.invokeExact(entity);
				if (immuneTicks != gfit) {
					problem = "getFireImmuneTicks() returned " + immuneTicks + ", assumed " + gfit;
				} else if (entity.m_20094_() != -gfit) {
					problem = "remainingFireTicks changed to " + entity.m_20094_();
				}
			} catch (Throwable t) {
				problem = "getFireImmuneTicks() could not be called: " + t;
			}
			if (problem != null) {
				long mismatches = SHADOW_MISMATCHES.incrementAndGet();
				// Only the first 20 mismatches are logged; the counter records all of them.
				if (mismatches <= 20L) {
					LOGGER.warn("Bons and Furious: vanilla_fire_scan_idle_skip shadow mismatch #{} for {}: {}",
							mismatches, entity.getClass().getName(), problem);
				}
			}
		}
	}

}
