/*
 * Answers whether an entity wears an item, or any item a predicate accepts, by walking the slot
 * map held by Curios' inventory wrapper. The answer is a tri-state int, so callers know when to
 * defer to Curios. Both scan and quiet first require READY and CuriosItemLookups.enabled, then
 * fetch the inventory. readOnly decides whether the map may be walked: it accepts only exact
 * Curios classes, no nulls and no pending update. scan relies on that check before it casts and
 * walks.
 */
package bons.furious.patch.curios_presence;

import bons.furious.mixin.curios_presence.CurioStacksHandlerPresenceAccessor;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability;
import top.theillusivec4.curios.common.inventory.CurioStacksHandler;
import top.theillusivec4.curios.common.inventory.DynamicStackHandler;

/**
 * Whether an item is worn, read straight from the slot map of Curios' own
 * inventory wrapper. The map is only read when the wrapper and every slot
 * handler and stack handler are Curios' own classes and no handler has an
 * update pending; otherwise the answer is left to Curios.
 */
public final class CuriosPresence {

	static final Class<?> WRAPPER = CurioInventoryCapability.CurioInventoryWrapper.class;

	/** Whether the wrapper exposes its slot map and the slot handlers their pending-update flag. */
	static final boolean READY = CuriosPresenceWrapperDuck.class.isAssignableFrom(CurioInventoryCapability.CurioInventoryWrapper.class)
		&& CurioStacksHandlerPresenceAccessor.class.isAssignableFrom(CurioStacksHandler.class);

	private CuriosPresence() {
	}

	/** 1 = worn, 0 = not worn; -1 = go to Curios (lookups not armed, or an inventory that cannot be read directly). */
	public static int worn(LivingEntity wearer, Item item) {
		return scan(wearer, item, null);
	}

	/** The same for any item the predicate accepts; -1 without a predicate. */
	public static int wornAny(LivingEntity wearer, Predicate<Item> match) {
		// A null predicate returns -1 before any inventory is fetched, so the decision falls to
		// Curios.
		return match == null ? -1 : scan(wearer, null, match);
	}

	/** Whether the entity has no Curios inventory or one whose slot map can be read directly. */
	public static boolean quiet(LivingEntity wearer) {
		if (!READY || !CuriosItemLookups.enabled) {
			return false;
		}

		LazyOptional<ICuriosItemHandler> inventory = CuriosApi.getCuriosInventory(wearer);

		// An entity without a Curios inventory counts as quiet, matching scan, which reports 0 for
		// it.
		if (!inventory.isPresent()) {
			return true;
		}

		ICuriosItemHandler handler = inventory.orElse(null);

		return handler != null && readOnly(handler);
	}

	/** As above, for a caller holding the inventory itself. */
	public static boolean quiet(ICuriosItemHandler handler) {
		return READY && CuriosItemLookups.enabled && handler != null && readOnly(handler);
	}

	static boolean readOnly(ICuriosItemHandler handler) {
		// The pattern binding both tests and casts. A subclass of the wrapper is refused even if
		// it implements the interface.
		if (handler.getClass() != WRAPPER || !(handler instanceof CuriosPresenceWrapperDuck duck)) {
			return false;
		}

		Map<String, ICurioStacksHandler> curios = duck.bons$presenceCurios();

		if (curios == null) {
			return false;
		}

		for (ICurioStacksHandler stacksHandler : curios.values()) {
			// Any stacks handler that is null, of another class or has an update pending makes the
			// whole map unreadable, not just that identifier.
			if (stacksHandler == null || stacksHandler.getClass() != CurioStacksHandler.class
				|| ((CurioStacksHandlerPresenceAccessor) stacksHandler).bons$presencePendingUpdate()) {
				return false;
			}

			IDynamicStackHandler stacks = stacksHandler.getStacks();

			if (stacks == null || stacks.getClass() != DynamicStackHandler.class) {
				return false;
			}
		}

		return true;
	}

	private static int scan(LivingEntity wearer, Item item, Predicate<Item> match) {
		if (!READY || !CuriosItemLookups.enabled) {
			return -1;
		}

		LazyOptional<ICuriosItemHandler> inventory = CuriosApi.getCuriosInventory(wearer);

		if (!inventory.isPresent()) {
			return 0;
		}

		ICuriosItemHandler handler = inventory.orElse(null);

		if (handler == null || !readOnly(handler)) {
			return -1;
		}

		// The cast, and the unchecked reads of handlers and stacks, rely on readOnly having just
		// accepted this handler and every entry in its map.
		for (ICurioStacksHandler stacksHandler : ((CuriosPresenceWrapperDuck) handler).bons$presenceCurios().values()) {
			IDynamicStackHandler stacks = stacksHandler.getStacks();
			int slots = stacks.getSlots();

			for (int i = 0; i < slots; i++) {
				ItemStack stack = stacks.getStackInSlot(i);

				// With a predicate, item is ignored and the predicate sees m_41720_ of each
				// non-empty stack. The first acceptance returns 1 without reading further slots.
				if (!stack.m_41619_() && (match == null ? stack.m_41720_() == item : match.test(stack.m_41720_()))) {
					return 1;
				}
			}
		}

		return 0;
	}
}
