/*
 * Attaches tick parking to one server level, but only when every part involved is exactly the
 * vanilla class and carries the expected hooks. attach reads the chunk map, distance manager and
 * ticking tracker through the chunk source, checks all parts in a fixed order, and on the first
 * failure passes a reason to TickPark.declined and returns. Otherwise it builds one Router and
 * gives its block and fluid parks to the two schedulers and the router itself to the chunk map,
 * tracker, entity manager and level.
 */
package bons.furious.patch.vanilla_tick_lists;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.DistanceManager;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TickingTracker;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.ticks.LevelTicks;

public final class TickParkAttach {
	// Vanilla's distance manager is a nested class of ChunkMap, so it is checked by name.
	private static final String VANILLA_DISTANCE_MANAGER = "net.minecraft.server.level.ChunkMap$DistanceManager";

	private TickParkAttach() {
	}

	public static void attach(
			final ServerLevel level,
			final LevelTicks<?> blockTicks,
			final LevelTicks<?> fluidTicks,
			final ServerChunkCache serverChunks,
			final PersistentEntitySectionManager<?> entityManager
	) {
		final String declined;

		// These lookups tolerate null so that a missing part is reported by the checks below
		// instead of throwing here.
		final ChunkMap chunks = serverChunks == null ? null : serverChunks.f_8325_;
		final DistanceManager distances = chunks == null ? null : chunks.m_143145_();
		// A distance manager without the hook yields a null tracker, which the check at the
		// tracker step reports as missing.
		final Object tracker = distances instanceof TickParkDistanceManager hook ? hook.bons$tickingTracker() : null;

		// Only exact vanilla classes that carry every hook are attached.
		if (level.getClass() != ServerLevel.class) {
			declined = "the level is a " + level.getClass().getName();
		} else if (serverChunks == null || serverChunks.getClass() != ServerChunkCache.class) {
			declined = "its chunk source is not the vanilla one";
		} else if (chunks == null || chunks.getClass() != ChunkMap.class) {
			declined = "its chunk map is not the vanilla one";
		} else if (distances == null || !VANILLA_DISTANCE_MANAGER.equals(distances.getClass().getName())) {
			declined = "its distance manager is not the vanilla one";
		} else if (tracker == null || tracker.getClass() != TickingTracker.class) {
			declined = "its ticking tracker is " + (tracker == null ? "missing" : tracker.getClass().getName());
		} else if (entityManager == null || entityManager.getClass() != PersistentEntitySectionManager.class) {
			declined = "its entity manager is not the vanilla one";
		} else if (blockTicks == null || blockTicks.getClass() != LevelTicks.class
				|| fluidTicks == null || fluidTicks.getClass() != LevelTicks.class) {
			declined = "its tick schedulers are not the vanilla ones";
		} else if (!(blockTicks instanceof TickParkHost) || !(fluidTicks instanceof TickParkHost)
				|| !(chunks instanceof TickParkChunkMap) || !(tracker instanceof TickParkRouted)
				|| !(entityManager instanceof TickParkRouted) || !(level instanceof TickParkRouted)) {
			declined = "not every part carries the switch's hooks";
		} else {
			declined = null;
		}

		if (declined != null) {
			// TickPark.declined logs only the first declined level; later ones return silently.
			TickPark.declined(String.valueOf(level.m_46472_().m_135782_()), declined);
			return;
		}

		final TickParkChunkMap contributed = (TickParkChunkMap) chunks;
		// The router's owner is the calling thread, so triggers arriving from any other thread
		// only flag both parks to unpark everything on their next walk.
		final TickPark.Router router = new TickPark.Router(Thread.currentThread(), contributed::bons$visibleHolder);
		((TickParkHost) blockTicks).bons$setTickPark(router.block);
		((TickParkHost) fluidTicks).bons$setTickPark(router.fluid);
		contributed.bons$setTickParkRouter(router);
		((TickParkRouted) tracker).bons$setTickParkRouter(router);
		((TickParkRouted) entityManager).bons$setTickParkRouter(router);
		((TickParkRouted) level).bons$setTickParkRouter(router);
	}
}
