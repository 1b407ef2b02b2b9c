/*
 * Tests FireIdleScan.scan, which wraps an entity's block-state scan of its box. When the entity's
 * fire timer is at that entity's exact idle value, scan returns a stream that answers noneMatch as
 * true without running the wrapped scan; in every other case the Operation is called. original
 * counts each real scan and yields one BlockState, so the counter shows exactly when the scan ran.
 * The tests expect the scan to run for unknown timers, for levels that read blocks another way,
 * and for boxes reaching the world's height limits.
 */
package bons.furious.patch.vanilla_entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class FireIdleScanTest {

	static final class Walker extends Entity {}

	static final class Walkers extends Player {}

	/** Burns for a different time, so its idle timer is not known. */
	static final class Salamander extends Entity {
		@Override
		protected int m_6101_() {
			return 5;
		}
	}

	/** Reads its blocks some other way. */
	static final class OddLevel extends ServerLevel {
		public BlockState m_8055_(BlockPos pos) {
			return null;
		}
	}

	final AtomicInteger scans = new AtomicInteger();
	final Operation<Stream<BlockState>> original = args -> {
		scans.incrementAndGet();
		// The real scan finds one state, so anyMatch is true and allMatch(false) is false whenever
		// it runs.
		return Stream.of(new BlockState(false));
	};
	final AABB box = new AABB(0.2, 64.0, 0.2, 0.8, 65.8, 0.8);

	@Test
	void anIdleFireTimerFindsNoFireWithoutReadingBlocks() {
		// A Walker with false and -1 is the idle case, so noneMatch is answered without a scan.
		Stream<BlockState> states = FireIdleScan.scan(new Walker(), false, -1, new ServerLevel(), box, original);

		assertTrue(states.noneMatch(state -> true));
		assertEquals(0, scans.get());
		// Outside noneMatch the real answer is needed.
		assertTrue(states.anyMatch(state -> true));
		assertFalse(states.allMatch(state -> false));
		// anyMatch and allMatch above each ran the wrapped scan once, bringing the count to two.
		assertEquals(2, scans.get());
	}

	@Test
	void onlyTheExactIdleValueOfTheEntitySkips() {
		Level level = new ServerLevel();
		// Each call differs from the idle case in one way: timer 0, the flag true, timer -2, or a
		// Player-derived entity at -1, and each one runs the scan.
		FireIdleScan.scan(new Walker(), false, 0, level, box, original);
		FireIdleScan.scan(new Walker(), true, -1, level, box, original);
		FireIdleScan.scan(new Walker(), false, -2, level, box, original);
		FireIdleScan.scan(new Walkers(), false, -1, level, box, original);
		assertEquals(4, scans.get());

		// Walkers at -20 skips the scan while Walkers at -1 did not, so the idle value depends on
		// the entity's class.
		FireIdleScan.scan(new Walkers(), false, -20, level, box, original).noneMatch(state -> true);
		assertEquals(4, scans.get());
	}

	@Test
	void unknownTimersLevelsAndBoxesOutsideTheWorldRunTheScan() {
		// Salamander overrides m_6101_, so neither -5 nor -1 is treated as a known idle value.
		FireIdleScan.scan(new Salamander(), false, -5, new ServerLevel(), box, original);
		FireIdleScan.scan(new Salamander(), false, -1, new ServerLevel(), box, original);
		// OddLevel overrides m_8055_, so its level is not trusted to skip the scan.
		FireIdleScan.scan(new Walker(), false, -1, new OddLevel(), box, original);
		// Boxes spanning y 320 at the top or y -64 at the bottom run the scan too.
		FireIdleScan.scan(new Walker(), false, -1, new ServerLevel(), new AABB(0, 319.5, 0, 1, 320.5, 1), original);
		FireIdleScan.scan(new Walker(), false, -1, new ServerLevel(), new AABB(0, -65, 0, 1, -63, 1), original);
		assertEquals(5, scans.get());

		// levelReason returns null for a level class it accepts and a non-null reason for one it
		// refuses.
		assertNull(FireIdleScan.levelReason(ServerLevel.class));
		assertNotNull(FireIdleScan.levelReason(OddLevel.class));
	}
}
