package bons.furious.patch.tome_of_wonders_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The {@code tome_of_wonders_squill_school_main_thread} handover shim and the baitfish school cap. */
public final class TowSchools {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * Any value other than "false", in any letter case, leaves the handover on, and so does an
	 * absent property. Being volatile, the flag can also be flipped at runtime.
	 */
	public static volatile boolean squillEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tomeOfWondersSquillSchoolMainThread", "true"));
	public static volatile boolean capEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tomeOfWondersBaitfishSchoolCap", "true"));

	/** Lifetime squill school spawns handed over to the server thread. */
	public static final AtomicLong HANDED_OVER = new AtomicLong();

	private static volatile boolean squillAnnounced;
	private static volatile boolean capAnnounced;

	private TowSchools() {}

	// holder class: the configured cap is read on first use only
	private static final class Cap {
		/**
		 * Read once, when this holder class is first touched. Later config changes are not seen
		 * until restart.
		 */
		static final int VALUE = PureConfig.intValue("tome_of_wonders_baitfish_school_cap", 24, 0, 72);
	}

	/** The resolved configured cap value. */
	public static int capValue() {
		return Cap.VALUE;
	}

	/** Shared cap logic: clamps the natural baitfish school size. */
	public static int cap(int size) {
		if (!capEnabled) return size;
		if (!capAnnounced) {
			capAnnounced = true;
			LOGGER.info("Bons and Furious: tome_of_wonders_baitfish_school_cap applies (natural baitfish schools at most {} extra fish; off by default)", Cap.VALUE);
		}
		// Only shrinks a size, never raises it. With a cap of 24, a size of 30 becomes 24 and a
		// size of 10 stays 10.
		return Math.min(size, Cap.VALUE);
	}

	/** Wraps adding a squill school entity to the level. Off the server thread the add is
	 * handed to the server's main thread and {@code true} is returned right away; otherwise
	 * the original add runs directly. */
	public static boolean add(Level level, Entity entity, Operation<Boolean> original) {
		// Only a ServerLevel is considered for handover. Every other level, and a disabled flag,
		// runs the original add in place.
		if (squillEnabled && level instanceof ServerLevel serverLevel) {
			MinecraftServer server = serverLevel.m_7654_();
			// With no server the add runs directly and its own result is returned.
			if (server != null && !server.m_18695_()) {
				HANDED_OVER.incrementAndGet();
				if (!squillAnnounced) {
					squillAnnounced = true;
					LOGGER.info("Bons and Furious: tome_of_wonders_squill_school_main_thread applies (a squill school spawned during world generation joins the level on the server thread)");
				}
				// The queued call's result is discarded. The caller always gets true, before the
				// entity has joined the level.
				server.execute(() -> original.call(level, entity));
				return true;
			}
		}
		return original.call(level, entity);
	}
}
