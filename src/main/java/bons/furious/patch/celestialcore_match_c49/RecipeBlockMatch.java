package bons.furious.patch.celestialcore_match_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scopes a dropped item's recipe lookup so blockUnder can answer for that item. blockUnder returns
 * true whenever the calling thread has no active scope.
 */
public final class RecipeBlockMatch {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.celestialcoreTransformationRecipeMatch", "true"));

	//counts the lookups that ran inside a scope
	public static long lookups;

	//One scoped lookup: the item, its level and the block states read so far (on and below the item).
	//The first thread to claim OWNER uses SHARED; any other thread uses its own scope.
	private static final class Scope {
		boolean active;
		ItemEntity item;
		Level level;
		BlockState on;
		BlockState below;
	}

	private static final Scope SHARED = new Scope();
	private static final AtomicReference<Thread> OWNER = new AtomicReference<>();
	/**
	 * Number of non-owner threads currently inside a scope. At zero, blockUnder skips the
	 * ThreadLocal lookup.
	 */
	private static final AtomicInteger OTHERS = new AtomicInteger();
	private static final ThreadLocal<Scope> OTHER = ThreadLocal.withInitial(Scope::new);

	private static volatile boolean announced;

	private RecipeBlockMatch() {
	}

	public static Optional lookup(ItemEntity item, RecipeManager recipeManager, RecipeType type, Container container, Level level, Operation<Optional> original) {
		if (!enabled) {
			return original.call(recipeManager, type, container, level);
		}
		Thread thread = Thread.currentThread();
		Thread owner = OWNER.get();
		if (owner == thread) {
			//a nested lookup on the owning thread runs without a new scope
			return original.call(recipeManager, type, container, level);
		}
		//the first thread in claims the shared scope; any other uses its own
		boolean takeClaim = owner == null && OWNER.compareAndSet(null, thread);
		Scope scope = takeClaim ? SHARED : OTHER.get();
		if (takeClaim == false && scope.active) {
			//already inside a scope on this thread
			return original.call(recipeManager, type, container, level);
		}
		// on and below are reset so block states read for an earlier item are never reused.
		scope.active = true;
		scope.item = item;
		scope.level = level;
		scope.on = null;
		scope.below = null;
		if (!takeClaim) {
			OTHERS.incrementAndGet();
		}
		lookups++;
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: celestialcore_transformation_recipe_match applies (a dropped item's transformation lookup picks the first recipe whose block it lies on)");
		}
		try {
			return original.call(recipeManager, type, container, level);
		} finally {
			//cleared at once: the scope is only valid while the lookup runs
			scope.active = false;
			scope.item = null;
			scope.level = null;
			scope.on = null;
			scope.below = null;
			if (takeClaim) {
				// Only the claiming thread releases OWNER, which lets the next lookup on any
				// thread claim SHARED.
				OWNER.set(null);
			} else {
				OTHERS.decrementAndGet();
			}
		}
	}

	//outside a scope every block matches; inside, the block the item lies on (or, if asked, the one below it) decides
	public static boolean blockUnder(Block block, boolean below) {
		Scope scope;
		// OWNER is held only during the owner's lookup, so SHARED is active here.
		if (OWNER.get() == Thread.currentThread()) {
			scope = SHARED;
		} else {
			if (OTHERS.get() == 0) {
				return true;
			}
			scope = OTHER.get();
			if (scope.active == false) {
				return true;
			}
		}
		// Each state is read at most once per scope, however many recipes are checked. below is
		// read only when a recipe asks for it.
		if (scope.on == null) {
			scope.on = scope.level.m_8055_(scope.item.m_20097_());
		}
		if (scope.on.m_60713_(block)) {
			return true;
		}
		if (below) {
			if (scope.below == null) {
				scope.below = scope.level.m_8055_(scope.item.m_20097_().m_7495_());
			}
			if (scope.below.m_60713_(block)) {
				return true;
			}
		}
		return false;
	}
}
