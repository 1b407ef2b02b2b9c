/*
 * Replaces More Relics' relic scan, when it can, with a single walk over the Curios handler's
 * equipped-curio inventory. RELIC and QUIET are resolved once by reflection at class load. scan
 * proceeds only when both resolved, the patch is enabled and the presence layer reports the
 * handler quiet. It then appends the matching stacks to the caller's list and tells the caller to
 * skip its own walk; otherwise it returns false and leaves the list untouched.
 */
package bons.furious.patch.morerelics_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Lets More Relics' relic scan read the equipped-curio handler's combined inventory once, keeping
 * the stacks whose item is a Relics {@code IRelicItem}. When the presence layer or {@code IRelicItem}
 * cannot be reached, or the handler is not quiet, the stock walk runs.
 */
public final class MrHoist {

    /**
     * Declared before QUIET and RELIC, whose initializers log through it on failure; static
     * initialization follows textual order.
     */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Emergency local disable: {@code -Dbons_and_furious.morerelicsEquippedCuriosHoist=false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.morerelicsEquippedCuriosHoist", "true"));

    /** Relic scans answered by this class. */
    public static long scans;

    /** The presence layer's predicate, or null if the presence class failed to resolve. */
    private static final MethodHandle QUIET = quietHandle();
    /** Relics' {@code IRelicItem}, or null when it cannot be found. */
    private static final Class<?> RELIC = relicItem();

    private static Class<?> relicItem() {
        try {
            // Loaded without initialization, since only isInstance is used on it.
            return Class.forName("it.hurts.sskirillss.relics.items.relics.base.IRelicItem", false, MrHoist.class.getClassLoader());
        } catch (ReflectiveOperationException | LinkageError e) {
            LOGGER.warn("Bons and Furious: morerelics_equipped_curios_hoist cannot find Relics' IRelicItem ({}); More Relics' curio walk runs as shipped", e.toString());
            return null;
        }
    }

    private static MethodHandle quietHandle() {
        try {
            Class<?> presence = Class.forName(
                    "bons.furious.patch.curios_presence.CuriosPresence", false, MrHoist.class.getClassLoader());
            return MethodHandles.lookup().findStatic(presence, "quiet", MethodType.methodType(boolean.class, ICuriosItemHandler.class));
        } catch (ReflectiveOperationException | LinkageError e) {
            LOGGER.warn("Bons and Furious: morerelics_equipped_curios_hoist cannot reach the Curios presence layer ({}); More Relics' curio walk runs as shipped", e.toString());
            return null;
        }
    }

    private static volatile boolean announced;

    /**
     * Asks the presence layer whether the handler is quiet; false when the call fails.
     */
    private static boolean quiet(ICuriosItemHandler handler) {
        // Callers must make sure QUIET is non-null; scan checks that first.
        try {
            return (boolean) QUIET.invokeExact(handler);
        } catch (Throwable t) {
            return false; // on failure the stock walk runs
        }
    }

    private MrHoist() {
    }

    /**
     * Adds the relic stacks of the handler's equipped curios to {@code out}.
     * Returns true when the caller must skip its own curio walk.
     */
    public static boolean scan(List<Object> out, ICuriosItemHandler handler) {
        // QUIET is tested before quiet(handler) is called. Any failing condition returns before
        // out is touched, so the caller's stock walk runs on an unchanged list.
        if (!enabled || QUIET == null || RELIC == null || !quiet(handler)) {
            return false;
        }
        // Walk the combined equipped-curio inventory slot by slot, keeping relic stacks in slot order.
        IItemHandlerModifiable slots = handler.getEquippedCurios();
        int n = slots.getSlots();
        for (int i = 0; i < n; i++) {
            ItemStack stack = slots.getStackInSlot(i);
            // isInstance is false for a null item, so such stacks are skipped. Stacks are added as
            // references in slot order, and a relic filling two slots is added twice.
            if (RELIC.isInstance(stack.m_41720_())) {
                out.add(stack);
            }
        }
        // Counts only scans that returned true.
        scans++;
        if (!announced) {
            announce();
        }
        return true;
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: morerelics_equipped_curios_hoist applies (More Relics builds its combined curio inventory once per relic scan)");
    }

}
