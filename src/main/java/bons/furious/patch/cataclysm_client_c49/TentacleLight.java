package bons.furious.patch.cataclysm_client_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalIntRef;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Memoises Cataclysm's light lookup per block position within one draw scope. The table state is
 * only touched by the thread stored in thread.
 */
public final class TentacleLight {
	public static final String KEY = "cataclysm_tentacle_light_memo";

	public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.cataclysmTentacleLightMemo", "true"));

	// Runs the uncached lookup beside the memo and counts any disagreement.
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.cataclysmTentacleLightMemo.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	private static final int SIZE = 512;
	private static final int MASK = SIZE - 1;
	//most entries stored per draw scope
	private static final int LIMIT = 300;

	private static final long[] KEYS = new long[SIZE];
	private static final int[] VALUES = new int[SIZE];
	//an entry is live when its stamp equals the current generation; clearing is a counter bump
	private static final int[] GENS = new int[SIZE];
	private static int generation;
	private static int used;
	/**
	 * Held weakly so the memo never keeps an entity alive.
	 */
	private static WeakReference<Entity> owner = new WeakReference<>(null);

	//only the first thread that draws uses the memo; any other thread asks Cataclysm directly
	private static Thread thread;

	private static volatile boolean announced;

	private TentacleLight() {
	}

	public static int light(Entity owner0, Vec3 pos, Operation<Integer> original, Object self, LocalIntRef scopeGeneration) {
		if (!enabled) {
			return original.call(self, owner0, pos);
		}
		Thread t = Thread.currentThread();
		if (thread == null) {
			thread = t;
		}
		if (t != thread) {
			return original.call(self, owner0, pos);
		}

		//first lookup of a draw scope starts a fresh cache
		if (scopeGeneration.get() == 0) {
			// Stamps start at 0, so generation must never be 0. On wrap every stamp is wiped and
			// counting restarts at 1.
			if (++generation == 0) {
				Arrays.fill(GENS, 0);
				generation = 1;
			}
			// scopeGeneration holds this scope's generation. A later scope bumps generation, so an outer
			// scope resumed afterwards fails the check below.
			scopeGeneration.set(generation);
			used = 0;
			if (owner.get() != owner0) {
				owner = new WeakReference<>(owner0);
			}
		}
		//a scope of an earlier generation or of another entity bypasses the memo
		if (scopeGeneration.get() != generation || owner0 != owner.get()) {
			return original.call(self, owner0, pos);
		}

		long key = BlockPos.m_121882_(
				Mth.m_14107_(pos.f_82479_),
				Mth.m_14107_(pos.f_82480_),
				Mth.m_14107_(pos.f_82481_));
		// The cast binds to the xor, so the top 9 bits of the int product pick a slot in 0..511.
		// The mask changes nothing here.
		int slot = (int)(key ^ (key >>> 29) ^ (key >>> 47)) * 0x9E3779B9 >>> 23 & MASK;
		// Linear probe. It always ends because LIMIT stores at most 300 of 512 slots, leaving at
		// least 212 unstamped in this generation.
		while (GENS[slot] == generation) {
			if (KEYS[slot] == key) {
				return SHADOW ? shadow(owner0, pos, original, self, VALUES[slot]) : VALUES[slot];
			}
			slot = (slot + 1) & MASK;
		}
		int value = original.call(self, owner0, pos);
		// Once LIMIT is reached, new values are still returned, just not stored.
		if (used < LIMIT) {
			used++;
			GENS[slot] = generation;
			KEYS[slot] = key;
			VALUES[slot] = value;
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: {} applies (Cataclysm's tongue and tentacle segments share the light of a block within one draw){}", KEY, SHADOW ? " - shadow verification on" : "");
			}
		}
		return value;
	}

	//Asks Cataclysm anyway, reports a memoised value that disagrees and returns the exact one
	private static int shadow(Entity owner0, Vec3 pos, Operation<Integer> original, Object self, int memoized) {
		int exact = original.call(self, owner0, pos);
		SHADOW_CHECKS.incrementAndGet();
		if (exact != memoized && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
			LOGGER.warn("Bons and Furious: {} shadow mismatch at {}: kept light {}, Cataclysm answers {}", KEY, pos, memoized, exact);
		}
		return exact;
	}
}
