/*
 * Routes Curios' predicate lookups (first match, all matches and the equipped triple, on both the
 * inventory wrapper and CuriosHelper) through CuriosLean. This happens only when enabled is set
 * and the receiver's class is exactly the expected Curios class; any other receiver, or a cleared
 * flag, goes straight to the wrapped operation. The helper paths fetch the wearer's inventory
 * themselves and read the slot map from the wrapper when own accepts it, otherwise asking the
 * handler. With SHADOW set, each lookup runs both ways, and the wrapped operation's answer is
 * returned. announce logs once, on the first redirected lookup.
 */
package bons.furious.patch.curios_presence;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.common.CuriosHelper;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability;

/**
 * The predicate lookups of Curios' inventory wrapper and {@code CuriosHelper},
 * answered by {@link CuriosLean}'s direct slot walks instead of Curios' own.
 * Anything that is not exactly Curios' wrapper or helper class goes to the
 * original call. With the shadow switch on, both answers are computed, a
 * disagreement is logged and Curios' answer is returned.
 */
public final class CuriosPredicateLookups {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** On unless the system property is {@code false}. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.curiosFirstMatchLean", "true"));

	/** Every lookup answered both ways; a disagreement is logged, the answer is Curios's. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.curiosFirstMatchLean.shadow");

	/** Shadow comparisons made. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

	/**
	 * Counts every mismatch, including those past the twentieth that check no longer logs.
	 */
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	static final Class<?> WRAPPER = CurioInventoryCapability.CurioInventoryWrapper.class;

	private static volatile boolean announced;

	private CuriosPredicateLookups() {
	}

	/** Whether the handler is exactly Curios' wrapper class and exposes its slot map and wearer. */
	static boolean own(ICuriosItemHandler handler) {
		// The exact-class test excludes subclasses of the wrapper. The instanceof test guards the
		// later casts to CuriosFirstMatchWrapperDuck.
		return handler.getClass() == WRAPPER && handler instanceof CuriosFirstMatchWrapperDuck;
	}

	public static Optional<SlotResult> wrapperFirst(Object handler, Map<String, ICurioStacksHandler> curios, LivingEntity wearer,
													Predicate<ItemStack> filter, Operation<Optional<SlotResult>> original) {
		// The wrapper paths receive the slot map and wearer from the caller, so only the class
		// test is needed here, not own.
		if (!enabled || handler.getClass() != WRAPPER) {
			return original.call(filter);
		}

		announce();

		if (SHADOW) {
			// The wrapped call runs first and its result is what the caller gets; the lean walk
			// only feeds the comparison.
			return check("findFirstCurio(Predicate)", original.call(filter), CuriosLean.firstMatch(curios, wearer, filter));
		}

		return CuriosLean.firstMatch(curios, wearer, filter);
	}

	public static List<SlotResult> wrapperAll(Object handler, Map<String, ICurioStacksHandler> curios, LivingEntity wearer,
											  Predicate<ItemStack> filter, Operation<List<SlotResult>> original) {
		if (!enabled || handler.getClass() != WRAPPER) {
			return original.call(filter);
		}

		announce();

		if (SHADOW) {
			return check("findCurios(Predicate)", original.call(filter), CuriosLean.allMatch(curios, wearer, filter));
		}

		return CuriosLean.allMatch(curios, wearer, filter);
	}

	public static Optional<ImmutableTriple<String, Integer, ItemStack>> helperEquipped(Object helper, Predicate<ItemStack> filter,
																					   LivingEntity wearer,
																					   Operation<Optional<ImmutableTriple<String, Integer, ItemStack>>> original) {
		if (!enabled || helper.getClass() != CuriosHelper.class) {
			return original.call(filter, wearer);
		}

		announce();

		if (SHADOW) {
			return check("findEquippedCurio(Predicate)",
				original.call(filter, wearer), equipped(filter, wearer, original));
		}

		return equipped(filter, wearer, original);
	}

	static Optional<ImmutableTriple<String, Integer, ItemStack>> equipped(Predicate<ItemStack> filter, LivingEntity wearer,
																		  Operation<Optional<ImmutableTriple<String, Integer, ItemStack>>> original) {
		// No inventory means nothing is equipped, so the answer is empty without calling the
		// wrapped operation. A present inventory that yields null falls back to it.
		LazyOptional<ICuriosItemHandler> inventory = CuriosApi.getCuriosInventory(wearer);

		if (!inventory.isPresent()) {
			return Optional.empty();
		}

		ICuriosItemHandler handler = inventory.orElse(null);

		if (handler == null) {
			return original.call(filter, wearer);
		}

		boolean own = own(handler);

		// The item is passed as null, so the filter decides every match inside CuriosLean. The
		// wearer is not passed on, because the triple carries none.
		return CuriosLean.equippedAnswer(CuriosLean.equipped(own
			? ((CuriosFirstMatchWrapperDuck) handler).bons$firstMatchCurios()
			: handler.getCurios(), own, null, filter));
	}

	public static Optional<SlotResult> helperFirst(Object helper, LivingEntity wearer, Predicate<ItemStack> filter,
												   Operation<Optional<SlotResult>> original) {
		if (!enabled || helper.getClass() != CuriosHelper.class) {
			return original.call(wearer, filter);
		}

		announce();

		if (SHADOW) {
			return check("CuriosHelper.findFirstCurio(Predicate)", original.call(wearer, filter), first(wearer, filter, original));
		}

		return first(wearer, filter, original);
	}

	static Optional<SlotResult> first(LivingEntity wearer, Predicate<ItemStack> filter,
									  Operation<Optional<SlotResult>> original) {
		LazyOptional<ICuriosItemHandler> inventory = CuriosApi.getCuriosInventory(wearer);

		if (!inventory.isPresent()) {
			return Optional.empty();
		}

		ICuriosItemHandler handler = inventory.orElse(null);

		if (handler == null) {
			return original.call(wearer, filter);
		}

		if (own(handler)) {
			CuriosFirstMatchWrapperDuck duck = (CuriosFirstMatchWrapperDuck) handler;

			// The wearer comes from the wrapper, not from the argument, so each SlotContext names
			// the entity the inventory belongs to.
			return CuriosLean.firstMatch(duck.bons$firstMatchCurios(), duck.bons$firstMatchWearer(), filter);
		}

		// A handler that own rejects answers through its own findFirstCurio. requireNonNull turns
		// a null result into a NullPointerException here rather than at the caller.
		return Objects.requireNonNull(handler.findFirstCurio(filter));
	}

	public static List<SlotResult> helperAll(Object helper, LivingEntity wearer, Predicate<ItemStack> filter,
											 Operation<List<SlotResult>> original) {
		if (!enabled || helper.getClass() != CuriosHelper.class) {
			return original.call(wearer, filter);
		}

		announce();

		if (SHADOW) {
			return check("CuriosHelper.findCurios(Predicate)", original.call(wearer, filter), all(wearer, filter, original));
		}

		return all(wearer, filter, original);
	}

	static List<SlotResult> all(LivingEntity wearer, Predicate<ItemStack> filter,
								Operation<List<SlotResult>> original) {
		LazyOptional<ICuriosItemHandler> inventory = CuriosApi.getCuriosInventory(wearer);

		if (!inventory.isPresent()) {
			return Collections.emptyList();
		}

		ICuriosItemHandler handler = inventory.orElse(null);

		if (handler == null) {
			return original.call(wearer, filter);
		}

		if (own(handler)) {
			CuriosFirstMatchWrapperDuck duck = (CuriosFirstMatchWrapperDuck) handler;

			return CuriosLean.allMatch(duck.bons$firstMatchCurios(), duck.bons$firstMatchWearer(), filter);
		}

		return Objects.requireNonNull(handler.findCurios(filter));
	}

	static <T> T check(String lookup, T oracle, T leaned) {
		SHADOW_CHECKS.incrementAndGet();

		// The counter rises only on a mismatch, and the log fires while it is at most 20. After
		// twenty differences, later ones are still counted but not logged. Equality uses
		// Objects.equals, so it rests on how the result types define equals.
		if (!Objects.equals(oracle, leaned) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
			LOGGER.warn("Bons and Furious: curios_first_match_lean shadow mismatch in {}: Curios {}, ours {}", lookup, oracle, leaned);
		}

		return oracle;
	}

	private static void announce() {
		// A volatile flag read and set without locking; once the first redirected lookup sets it,
		// the message is not repeated.
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: curios_first_match_lean applies (Curios' predicate lookups walk the slots without the view, lambda and Optional allocations){}",
				SHADOW ? " - shadow verification on" : "");
		}
	}
}
