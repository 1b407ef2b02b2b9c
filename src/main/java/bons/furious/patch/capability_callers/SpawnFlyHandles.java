/*
 * Routes reads of Spawn's fly capability through CallerCapabilityHandles. While enabled, lookup
 * serves the kept handle for the entity, or makes one fresh fetch, using the owner registered when
 * the class loads. When disabled, it calls getCapability directly. The shadow flag and its two
 * counters are handed to the registration, which uses them.
 */
package bons.furious.patch.capability_callers;

import com.ninni.spawn.server.gui.fly.FlyCapabilityProvider;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Capability-handle fast path for Spawn's {@code FlyCapabilityProvider.FLY_CAP}, registered on
 * {@link CallerCapabilityHandles} with {@code absent=true}.
 */
public final class SpawnFlyHandles {
	/**
	 * Any value except "false", in any case, leaves the fast path on. The field is volatile, so a
	 * change made at runtime is seen by every thread.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.spawnCapabilityHandles", "true"));
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.spawnCapabilityHandles.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/**
	 * Runs during class initialization, before lookup can first execute, so OWNER is already set
	 * when lookup uses it.
	 */
	static final CallerCapabilityHandles.Owner OWNER = CallerCapabilityHandles.register(
			"spawn_capability_handles", SHADOW, SHADOW_CHECKS, SHADOW_MISMATCHES, true, FlyCapabilityProvider.FLY_CAP);

	private SpawnFlyHandles() {
	}

	/** Drop-in replacement for {@code living.getCapability(cap)}: kept handle or one fresh fetch. */
	public static <T> LazyOptional<T> lookup(LivingEntity entity, Capability<T> cap) {
		return !enabled ? entity.getCapability(cap)
				: CallerCapabilityHandles.lookup(entity, cap, OWNER);
	}
}
