/*
 * Walks a Curios slot map, identifier by identifier in the map's iteration order and slot by slot
 * within each stacks handler, returning the first or every non-empty stack that matches an item or
 * a predicate. Matches become SlotResults through result, which reads the slot's render flag, or
 * ImmutableTriples of identifier, slot and stack through equipped and equippedIn. Callers pass in
 * the map and wearer on each call, so nothing is kept between calls. equippedAnswer then turns a
 * null or blank-identifier triple into an empty Optional.
 */
package bons.furious.patch.curios_presence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.tuple.ImmutableTriple;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Curios' slot lookups as plain walks over a slot map: the slots are visited
 * directly and each match is handed back as a {@link SlotResult} (or a
 * triple), without a slot view, a lambda or per-slot {@code Optional}s.
 */
public final class CuriosLean {

	private CuriosLean() {
	}

	/** One answer: the slot identifier, the slot, the stack - sans the slot view. */
	private static SlotResult result(String id, LivingEntity wearer, int slot, ICurioStacksHandler stacksHandler, ItemStack stack) {
		// The renders list may be shorter than the stack handler. The size check makes a slot
		// beyond it count as not rendered instead of throwing: slot 5 with 3 render entries gives
		// false. The fourth SlotContext argument is always false here.
		NonNullList<Boolean> renders = stacksHandler.getRenders();
		return new SlotResult(
			new SlotContext(id, wearer, slot, false, renders.size() > slot && renders.get(slot)),
			stack);
	}

	/** The first worn stack of the item, in slot order, or absent. */
	public static Optional<SlotResult> firstItem(Map<String, ICurioStacksHandler> curios, LivingEntity wearer, Item item) {
		for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
			String id = entry.getKey();
			ICurioStacksHandler stacksHandler = entry.getValue();
			IDynamicStackHandler stacks = stacksHandler.getStacks();
			for (int slot = 0; slot < stacks.getSlots(); slot++) {
				ItemStack stack = stacks.getStackInSlot(slot);

				// Stacks for which m_41619_ is true are skipped first, and the item is then
				// compared by identity, not by equals.
				if (!stack.m_41619_() && stack.m_41720_() == item) {
					// Returns at the first hit, so slots after it and later identifiers are never
					// read.
					return Optional.of(result(id, wearer, slot, stacksHandler, stack));
				}
			}
		}

		return Optional.empty();
	}

	/** The first worn stack the predicate accepts, in slot order, or absent. */
	public static Optional<SlotResult> firstMatch(Map<String, ICurioStacksHandler> curios, LivingEntity wearer, Predicate<ItemStack> filter) {
		for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
			String id = entry.getKey();
			ICurioStacksHandler stacksHandler = entry.getValue();
			IDynamicStackHandler stacks = stacksHandler.getStacks();
			for (int slot = 0; slot < stacks.getSlots(); slot++) {
				ItemStack stack = stacks.getStackInSlot(slot);

				// The predicate only sees stacks that passed the m_41619_ check, so filters are
				// never called on the skipped ones.
				if (!stack.m_41619_() && filter.test(stack)) {
					return Optional.of(result(id, wearer, slot, stacksHandler, stack));
				}
			}
		}

		return Optional.empty();
	}

	/** Every worn stack of the item, in slot order. */
	public static List<SlotResult> allItem(Map<String, ICurioStacksHandler> curios, LivingEntity wearer, Item item) {
		// A fresh mutable list on each call; it is empty when nothing matches and never null.
		List<SlotResult> results = new ArrayList<>();

		for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
			String id = entry.getKey();
			ICurioStacksHandler stacksHandler = entry.getValue();
			IDynamicStackHandler stacks = stacksHandler.getStacks();
			for (int slot = 0; slot < stacks.getSlots(); slot++) {
				ItemStack stack = stacks.getStackInSlot(slot);

				if (!stack.m_41619_() && stack.m_41720_() == item) {
					results.add(result(id, wearer, slot, stacksHandler, stack));
				}
			}
		}

		return results;
	}

	/** Every worn stack the predicate accepts, in slot order. */
	public static List<SlotResult> allMatch(Map<String, ICurioStacksHandler> curios, LivingEntity wearer, Predicate<ItemStack> filter) {
		List<SlotResult> results = new ArrayList<>();

		for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
			String id = entry.getKey();
			ICurioStacksHandler stacksHandler = entry.getValue();
			IDynamicStackHandler stacks = stacksHandler.getStacks();
			for (int slot = 0; slot < stacks.getSlots(); slot++) {
				ItemStack stack = stacks.getStackInSlot(slot);

				if (!stack.m_41619_() && filter.test(stack)) {
					results.add(result(id, wearer, slot, stacksHandler, stack));
				}
			}
		}

		return results;
	}

	/**
	 * The first worn stack the filter accepts (or, without a filter, the first
	 * stack of the item) as slot identifier, slot and stack, or null.
	 */
	public static ImmutableTriple<String, Integer, ItemStack> equipped(Map<String, ICurioStacksHandler> curios, boolean own, Item item, Predicate<ItemStack> filter) {
		// Both branches visit identifiers in the map's iteration order and stop at the first hit.
		// The own branch takes each handler from the entry, while the other looks each one up
		// again by key.
		if (own) {
			for (var entry : curios.entrySet()) {
				ImmutableTriple<String, Integer, ItemStack> hit = equippedIn(entry.getKey(), entry.getValue(), item, filter);

				if (hit != null) {
					return hit;
				}
			}

			return null;
		}

		for (String id : curios.keySet()) {
			ImmutableTriple<String, Integer, ItemStack> hit = equippedIn(id, curios.get(id), item, filter);

			if (hit != null) {
				return hit;
			}
		}

		return null;
	}

	/**
	 * Scans one identifier's slots. A non-null filter replaces the item test entirely, and the
	 * slot index is boxed into the triple. Returns null when no slot matches.
	 */
	private static ImmutableTriple<String, Integer, ItemStack> equippedIn(String id, ICurioStacksHandler stacksHandler, Item item, Predicate<ItemStack> filter) {
		IDynamicStackHandler stacks = stacksHandler.getStacks();
		for (int slot = 0; slot < stacks.getSlots(); slot++) {
			ItemStack stack = stacks.getStackInSlot(slot);

			if (!stack.m_41619_() && (filter != null ? filter.test(stack) : stack.m_41720_() == item)) {
				return new ImmutableTriple<>(id, slot, stack);
			}
		}

		return null;
	}

	/** Absent for no answer or one with an empty slot identifier, else the answer. */
	public static Optional<ImmutableTriple<String, Integer, ItemStack>> equippedAnswer(ImmutableTriple<String, Integer, ItemStack> equipped) {
		// getLeft() is called directly, so a present triple is expected to carry a non-null
		// identifier.
		return equipped == null ? Optional.empty()
			: equipped.getLeft().isEmpty() ? Optional.empty() : Optional.of(equipped);
	}
}
