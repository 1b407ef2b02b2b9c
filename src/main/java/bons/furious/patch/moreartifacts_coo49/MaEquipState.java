/*
 * Narrows the items More Artifacts iterates during an equip check to those the player wears. items
 * looks up the player's Curios handler. Only when that handler is Curios' own wrapper class and
 * the presence layer reports it quiet does worn collect the item of every non-empty slot. The
 * snapshot is then filtered against that array by reference. The presence layer is reached through
 * a MethodHandle resolved once at class load. Every other case hands the snapshot back untouched,
 * and all state (enabled, singlePass, announced) is static and shared.
 */
package bons.furious.patch.moreartifacts_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability;

/**
 * Lets More Artifacts' equip check read a player's curio slots once: the items it iterates are
 * filtered down to the ones actually worn. When the Curios presence layer does not report the
 * handler quiet, or the handler is not Curios' own wrapper, the stock iteration runs unchanged.
 */
public final class MaEquipState {

    /** Emergency local disable: {@code -Dbons_and_furious.moreartifactsEquipStateSinglePass=false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.moreartifactsEquipStateSinglePass", "true"));

    /**
     * Static initializers run in textual order, so this logger exists before the QUIET lookup
     * below can log a failure.
     */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** The presence layer's predicate, {@code (ICuriosItemHandler) -> boolean}; null if the lookup fails. */
    private static final MethodHandle QUIET = find(
            "bons.furious.patch.curios_presence.CuriosPresence", "quiet",
            MethodType.methodType(boolean.class, ICuriosItemHandler.class));

    /** Curios' own handler class; any other handler implementation keeps the stock path. */
    private static final Class<?> WRAPPER = CurioInventoryCapability.CurioInventoryWrapper.class;

    private static volatile boolean announced;

    /** Equip checks answered by the single pass. */
    public static long singlePass;

    private MaEquipState() {
    }

    /**
     * Loads the class without initializing it and resolves a static method with exactly the given
     * type. Any failure is logged here once and yields null, which quiet then treats as not quiet.
     */
    private static MethodHandle find(String classBinaryName, String method, MethodType type) {
        try {
            Class<?> owner = Class.forName(classBinaryName, false, MaEquipState.class.getClassLoader());
            return MethodHandles.lookup().findStatic(owner, method, type);
        } catch (ReflectiveOperationException | LinkageError e) {
            LOGGER.warn("Bons and Furious: moreartifacts_equip_state_single_pass cannot reach {}.{} ({}); the stock code runs", classBinaryName, method, e.toString());
            return null;
        }
    }

    /**
     * Asks the presence layer whether the handler is quiet; false when it cannot be asked.
     */
    static boolean quiet(ICuriosItemHandler handler) {
        if (QUIET == null) {
            return false;
        }
        try {
            // invokeExact needs the boolean cast and the argument type to match the handle type
            // exactly; a mismatch throws WrongMethodTypeException, caught below.
            return (boolean) QUIET.invokeExact(handler);
        } catch (Throwable t) {
            return false; // on failure the stock walk runs
        }
    }

    /**
     * Returns an iterator over only those items of {@code snapshot} the player wears, or
     * {@code snapshot} itself when the single pass does not apply.
     */
    public static Iterator items(Iterator snapshot, Player player) {
        if (!enabled || player == null || snapshot == null) {
            return snapshot;
        }
        LazyOptional<ICuriosItemHandler> lazy = CuriosApi.getCuriosInventory(player);
        Item[] worn;
        // An absent capability counts as an empty curio inventory, so the single pass still
        // answers and the caller sees no items.
        if (!lazy.isPresent()) {
            worn = NONE; // no Curios inventory: nothing is worn
        } else {
            ICuriosItemHandler handler = lazy.orElse(null);
            // The exact class comparison turns away subclasses of the wrapper as well as other
            // implementations.
            if (handler == null || handler.getClass() != WRAPPER || !quiet(handler)) {
                return snapshot; // the stock pass runs untouched
            }
            worn = worn(handler);
        }
        // Keep the worn items, in the snapshot's order.
        ArrayList<Object> out = new ArrayList<>(Math.min(worn.length, 64));
        // Each snapshot element is compared by reference with every worn item, so the cost is
        // snapshot size times worn count. With nothing worn, the snapshot is never read and an
        // empty iterator comes back. For example, snapshot [A, B, C] with worn [C, A] gives [A,
        // C]. A snapshot element that appears twice is kept each time it matches.
        if (worn.length > 0) {
            while (snapshot.hasNext()) {
                Object advert = snapshot.next();
                for (Item item : worn) {
                    if (item == advert) {
                        out.add(advert);
                        break;
                    }
                }
            }
        }
        // Counts every check this method answers, including those where nothing is worn.
        singlePass++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: moreartifacts_equip_state_single_pass applies (More Artifacts reads a player's curio slots once per equip check)");
        }
        return out.iterator();
    }

    private static final Item[] NONE = new Item[0];

    /**
     * The items in every non-empty slot of every curio type the handler holds, in iteration order.
     * The array is grown as items are found.
     */
    static Item[] worn(ICuriosItemHandler handler) {
        Item[] out = NONE;
        int count = 0;
        // The result follows the iteration order of the getCurios map, then slot order within each
        // curio type. An item filling two slots appears twice.
        Iterator<Map.Entry<String, ICurioStacksHandler>> tabs = handler.getCurios().entrySet().iterator();
        while (tabs.hasNext()) {
            Map.Entry<String, ICurioStacksHandler> tab = tabs.next();
            IDynamicStackHandler slots = tab.getValue().getStacks();
            for (int i = 0, n = slots.getSlots(); i < n; i++) {
                ItemStack held = slots.getStackInSlot(i);
                if (!held.m_41619_()) {
                    if (count == out.length) {
                        // Growth starts at 8 and doubles: finding a ninth item copies the 8 into
                        // an array of 16.
                        out = Arrays.copyOf(out, Math.max(8, count * 2));
                    }
                    out[count++] = held.m_41720_();
                }
            }
        }
        // Trimmed to count so no trailing nulls reach items. With no items, NONE itself is
        // returned, and an exactly full array is returned without copying.
        return count == out.length ? out : Arrays.copyOf(out, count);
    }
}
