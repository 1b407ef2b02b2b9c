/*
 * Keeps a stack of trigger contexts in one static field. enter pushes a new context and returns
 * the previous one as a token, and exit restores that token. Nested triggers therefore unwind
 * correctly when each enter is paired with its exit, innermost first.
 */
package bons.furious.patch.vanilla_inventory_index;

import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.item.ItemStack;

/**
 * The context of the inventory change that {@code InventoryChangeTrigger} is notifying: the trigger, the player's
 * advancements and the changed stack, held from {@link #enter} to {@link #exit} so that the criteria it notifies can be
 * looked up for that stack.
 *
 * <p>Switched off with the system property {@code bons_and_furious.vanillaInventoryIndex=false}.
 */
public final class ListenerIndex {
	/** Any value but "false" (in any case) leaves it on. */
	public static volatile boolean enabled =
			!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaInventoryIndex", "true"));

	/** The change being triggered, or null outside a trigger. Triggers run on the server thread. */
	private static Context current;

	private ListenerIndex() {
	}

	private record Context(Object trigger, PlayerAdvancements advancements, ItemStack changed) {
	}

	/** Opens the context of one change; the returned token (the enclosing context, if any) goes to {@link #exit}. */
	public static Object enter(Object trigger, PlayerAdvancements advancements, ItemStack changed) {
		Context outer = current;
		current = new Context(trigger, advancements, changed);
		return outer;
	}

	/** Closes the context opened by the {@link #enter} that returned {@code token}, restoring the enclosing one. */
	public static void exit(Object token) {
		// Restoring the token rather than clearing keeps an outer context alive after an inner
		// trigger. At the outermost level the token is null, so current returns to null.
		current = (Context) token;
	}
}
