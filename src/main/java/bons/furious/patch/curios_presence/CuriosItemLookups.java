/*
 * Answers Curios' by-item lookups ("first match", "all matches", "equipped") for wrapper and
 * helper callers by walking the slot map through CuriosLean instead of running Curios' own code.
 * Each public entry point is handed Curios' original call and runs it instead when the switch is
 * off or the receiver is not exactly the expected Curios class. Helper-level entries first fetch
 * the wearer's inventory: an absent optional answers empty, a null handler goes back to Curios,
 * and a foreign handler is asked through its own predicate lookup. With shadow mode on, both
 * answers are computed, compared by equals, and Curios' answer is returned.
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
import net.minecraft.world.item.Item;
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
 * Presence-first by-item lookups for Curios' {@code CurioInventoryWrapper} and {@code CuriosHelper}:
 * the slots are walked through {@link CuriosLean} instead of Curios' own lookups. Only the exact
 * classes are answered here; any other instance gets Curios' original call.
 */
public final class CuriosItemLookups {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * On unless the system property is exactly "false", ignoring case; it is volatile, so it can
	 * be switched at runtime.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System
			.getProperty("bons_and_furious.curiosEquippedPresence", "true"));

	/**
	 * Boolean.getBoolean makes this true only when the property reads "true", ignoring case; it is
	 * read once at class load.
	 */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.curiosEquippedPresence.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	/**
	 * Counts every mismatch, including those beyond the twenty that are logged.
	 */
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Curios' inventory wrapper class */
	static final Class<?> WRAPPER = CurioInventoryCapability.CurioInventoryWrapper.class;

	private static volatile boolean announced;

	private CuriosItemLookups() {
	}

	/** Whether the handler is exactly Curios' wrapper class and carries the presence duck. */
	static boolean own(ICuriosItemHandler inventory) {
		// The exact-class test leaves out subclasses, whose overrides could change the answer, and
		// the instanceof test makes sure the duck's slot accessors are there before they are cast
		// to.
		return inventory.getClass() == WRAPPER && inventory instanceof CuriosPresenceWrapperDuck;
	}

	// ---- wrapper level

	public static Optional<SlotResult> wrapperFirst(Object inventory,
			Map<String, ICurioStacksHandler> slots, LivingEntity wearer, Item item,
			Operation<Optional<SlotResult>> original) {
		// The slots and wearer come from the caller, so this level only checks the receiver's
		// exact class, not the duck.
		if (enabled && inventory.getClass() == WRAPPER) {
			announce();
			if (SHADOW) {
				// Curios' call runs first and its result is the one returned, so shadow mode does
				// not change behaviour.
				return check("findFirstCurio(Item)", original.call(item),
						CuriosLean.firstItem(slots, wearer, item));
			}
			return CuriosLean.firstItem(slots, wearer, item);
		}
		return original.call(item);
	}

	public static List<SlotResult> wrapperAll(Object inventory,
			Map<String, ICurioStacksHandler> slots, LivingEntity wearer, Item item,
			Operation<List<SlotResult>> original) {
		if (enabled && inventory.getClass() == WRAPPER) {
			announce();
			if (SHADOW) {
				return check("findCurios(Item)", original.call(item),
						CuriosLean.allItem(slots, wearer, item));
			}
			return CuriosLean.allItem(slots, wearer, item);
		}
		return original.call(item);
	}

	public static Optional<ImmutableTriple<String, Integer, ItemStack>> helperEquipped(Object helper,
			Item item, LivingEntity wearer,
			Operation<Optional<ImmutableTriple<String, Integer, ItemStack>>> original) {
		// Only CuriosHelper itself is answered here; a subclass gets its own method.
		if (enabled && helper.getClass() == CuriosHelper.class) {
			announce();
			if (SHADOW) {
				return check("findEquippedCurio(Item)", original.call(item, wearer),
						equipped(item, wearer, original));
			}
			return equipped(item, wearer, original);
		}
		return original.call(item, wearer);
	}

	/** An absent inventory answers empty, a {@code null} handler falls back to Curios' own call. */
	static Optional<ImmutableTriple<String, Integer, ItemStack>> equipped(Item item, LivingEntity wearer,
			Operation<Optional<ImmutableTriple<String, Integer, ItemStack>>> original) {
		LazyOptional<ICuriosItemHandler> handler = CuriosApi.getCuriosInventory(wearer);
		if (!handler.isPresent()) {
			return Optional.empty();
		}
		// Even when isPresent is true, orElse can give null, so this is kept apart from the absent
		// case.
		ICuriosItemHandler inventory = handler.orElse(null);
		if (inventory == null) {
			return original.call(item, wearer);
		}
		boolean own = own(inventory);
		// An own wrapper hands over the duck's slot map, and any other handler hands over its
		// getCurios map; the own flag travels with it into CuriosLean.
		return CuriosLean.equippedAnswer(CuriosLean.equipped(own
				? ((CuriosPresenceWrapperDuck) inventory).bons$presenceCurios() : inventory.getCurios(), own, item, null));
	}

	// ---- helper level

	public static Optional<SlotResult> helperFirst(Object helper, LivingEntity wearer, Item item,
			Operation<Optional<SlotResult>> original) {
		if (enabled && helper.getClass() == CuriosHelper.class) {
			announce();
			if (SHADOW) {
				return check("CuriosHelper.findFirstCurio(Item)", original.call(wearer, item), first(wearer, item, original));
			}
			return first(wearer, item, original);
		}
		return original.call(wearer, item);
	}

	/** An absent inventory answers empty, a {@code null} handler falls back to Curios' own call; a foreign
	 * handler is asked through its own predicate lookup. */
	static Optional<SlotResult> first(LivingEntity wearer, Item item, Operation<Optional<SlotResult>> original) {
		LazyOptional<ICuriosItemHandler> handler = CuriosApi.getCuriosInventory(wearer);
		if (!handler.isPresent()) {
			return Optional.empty();
		}
		ICuriosItemHandler inventory = handler.orElse(null);
		if (inventory == null) {
			return original.call(wearer, item);
		}
		if (own(inventory)) {
			CuriosPresenceWrapperDuck duck = (CuriosPresenceWrapperDuck) inventory;
			return CuriosLean.firstItem(duck.bons$presenceCurios(), duck.bons$presenceWearer(), item);
		}
		// The predicate compares items by identity. A foreign handler that returns null here ends
		// in a NullPointerException instead of a null result.
		return Objects.requireNonNull(inventory.findFirstCurio((Predicate<ItemStack>) stack -> stack.m_41720_() == item));
	}

	public static List<SlotResult> helperAll(Object helper, LivingEntity wearer, Item item,
			Operation<List<SlotResult>> original) {
		if (enabled && helper.getClass() == CuriosHelper.class) {
			announce();
			if (SHADOW) {
				return check("CuriosHelper.findCurios(Item)", original.call(wearer, item), all(wearer, item, original));
			}
			return all(wearer, item, original);
		}
		return original.call(wearer, item);
	}

	/** The failure cases stay apart as in {@link #first}. */
	static List<SlotResult> all(LivingEntity wearer, Item item, Operation<List<SlotResult>> original) {
		LazyOptional<ICuriosItemHandler> handler = CuriosApi.getCuriosInventory(wearer);
		if (!handler.isPresent()) {
			return Collections.emptyList();
		}
		ICuriosItemHandler inventory = handler.orElse(null);
		if (inventory == null) {
			return original.call(wearer, item);
		}
		if (own(inventory)) {
			CuriosPresenceWrapperDuck duck = (CuriosPresenceWrapperDuck) inventory;
			return CuriosLean.allItem(duck.bons$presenceCurios(), duck.bons$presenceWearer(), item);
		}
		// Same identity predicate as in first; the result must not be null.
		return Objects.requireNonNull(inventory.findCurios(stack -> stack.m_41720_() == item));
	}

	static <T> T check(String method, T curiosAnswer, T ourAnswer) {
		SHADOW_CHECKS.incrementAndGet();
		// Compares with Objects.equals, so two nulls match and Optionals and Lists match by
		// content. Only mismatches one to twenty are logged.
		if (!Objects.equals(curiosAnswer, ourAnswer) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
			LOGGER.warn("Bons and Furious: curios_equipped_presence shadow mismatch in {}: Curios {}, ours {}",
					method, curiosAnswer, ourAnswer);
		}
		// Returning Curios' answer leaves our answer as a check only.
		return curiosAnswer;
	}

	private static void announce() {
		// The flag stops later calls from logging the applies line again.
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: curios_equipped_presence applies (Curios' item lookups walk "
					+ "the slots without the view, lambda and Optional allocations){}",
					SHADOW ? " - shadow verification on" : "");
		}
	}

}
