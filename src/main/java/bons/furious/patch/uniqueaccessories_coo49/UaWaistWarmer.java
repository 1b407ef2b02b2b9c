/*
 * Answers whether a living entity wears a Waist Warmer, running in place of the original check
 * through hasWaistWarmer. Two handles into CuriosPresence are resolved once at class init: quiet
 * taking an ICuriosItemHandler, and worn taking an entity and an Item. If quiet is unreachable a
 * warning is logged; if worn is unreachable nothing is logged. Either one missing only sends the
 * call down the slot walk. The decision order is the enabled flag, a present Curios inventory, a
 * non-null handler, the exact wrapper class together with quiet, the m_146888_ test, the worn
 * answer, and finally findCurios. The skipped and answered counters and a one-time log latch are
 * the shared state.
 */
package bons.furious.patch.uniqueaccessories_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.function.Predicate;

import net.genzyuro.uniqueaccessories.registry.UAItems;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability;

/**
 * Asks "is a Waist Warmer worn" without walking the curio slots where the shared Curios-presence
 * guard allows it: for a quiet Curios inventory wrapper, an entity that is not frozen answers
 * {@code false} and a frozen one is answered by the guard's {@code worn} lookup when it can.
 * Everything else walks the slots.
 */
public final class UaWaistWarmer {

    /** Flip to false to run the stock Waist Warmer check. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.uniqueaccessoriesWaistWarmerFrozenFirst", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * Compared with getClass() equality, so subclasses of the wrapper never get the short answers.
     */
    private static final Class<?> WRAPPER = CurioInventoryCapability.CurioInventoryWrapper.class;
    private static final MethodHandle QUIET = findQuiet();
    private static final MethodHandle WORN = findWorn();
    /**
     * Used by the slot walk. It calls UAItems.WAIST_WARMER.get() on every test and matches each
     * stack through m_150930_.
     */
    private static final Predicate<ItemStack> IS_WAIST_WARMER =
            stack -> stack.m_150930_(UAItems.WAIST_WARMER.get());

    private static volatile boolean announced;
    /** Checks answered {@code false} for an entity that is not frozen. */
    public static long skipped;
    /** Checks answered by the {@code worn} lookup. */
    public static long answered;

    private UaWaistWarmer() {
    }

    private static MethodHandle findQuiet() {
        final String owner = "bons.furious.patch.curios_presence.CuriosPresence";
        try {
            // The exact type (ICuriosItemHandler)boolean must match the invokeExact call in
            // readOnly.
            return MethodHandles.lookup().findStatic(
                    Class.forName(owner, false, UaWaistWarmer.class.getClassLoader()),
                    "quiet", MethodType.methodType(boolean.class, ICuriosItemHandler.class));
        } catch (ReflectiveOperationException | LinkageError e) {
            LOGGER.warn("Bons and Furious: uniqueaccessories_waist_warmer_frozen_first cannot reach {}.quiet ({}); every Waist Warmer check walks the slots", owner, e.toString());
            return null;
        }
    }

    private static MethodHandle findWorn() {
        try {
            // The exact type (LivingEntity, Item)int; a failed lookup returns null and logs
            // nothing.
            return MethodHandles.lookup().findStatic(
                    Class.forName("bons.furious.patch.curios_presence.CuriosPresence",
                            false, UaWaistWarmer.class.getClassLoader()),
                    "worn", MethodType.methodType(int.class, LivingEntity.class, Item.class));
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /** The guard's {@code quiet} predicate; false when it is unavailable or fails. */
    static boolean readOnly(final ICuriosItemHandler handler) {
        if (QUIET == null) return false;
        try {
            return (boolean) QUIET.invokeExact(handler);
        } catch (Throwable unexpected) {
            return false;
        }
    }

    /** The guard's {@code worn} answer for the Waist Warmer, or -1 when it is unavailable or fails. */
    static int worn(final LivingEntity entity) {
        if (WORN == null) return -1;
        try {
            // The cast to Item makes the call-site type match the handle exactly, as invokeExact
            // requires.
            return (int) WORN.invokeExact(entity, (Item) UAItems.WAIST_WARMER.get());
        } catch (Throwable unexpected) {
            // -1 means "no answer", and hasWaistWarmer then walks the slots.
            return -1;
        }
    }

    /**
     * Whether the entity wears a Waist Warmer. With the patch off or no handler, the original
     * query runs; without a Curios inventory the answer is {@code false}. For a quiet wrapper, an
     * entity that is not frozen answers {@code false} and a frozen one takes the {@code worn}
     * answer when there is one; otherwise the handler's curios are searched.
     */
    public static boolean hasWaistWarmer(final LivingEntity entity,
            final Operation<Boolean> original) {
        if (!enabled) return original.call(entity);

        final LazyOptional<ICuriosItemHandler> holder = CuriosApi.getCuriosInventory(entity);
        // Without a Curios inventory nothing can be worn, so false is returned without running the
        // original.
        if (!holder.isPresent()) return false;

        final ICuriosItemHandler handler = holder.orElse(null);
        if (handler == null) return original.call(entity);
        // Only the plain Curios wrapper whose state the guard reports quiet gets the short answers.
        if (handler.getClass() == WRAPPER && readOnly(handler)) {
            // A value of m_146888_ at or below 0 is treated as not frozen and answered false
            // without any lookup.
            if (entity.m_146888_() <= 0) {
                skipped++;
                if (!announced) {
                    announced = true;
                    LOGGER.info("Bons and Furious: uniqueaccessories_waist_warmer_frozen_first applies (the Waist Warmer check walks curio slots only for frozen entities)");
                }
                return false;
            }
            final int worn = worn(entity);
            // 1 means worn and any other non-negative value means not worn; -1 falls through to
            // the slot walk.
            if (worn >= 0) {
                answered++;
                return worn == 1;
            }
        }
        // Reached for other handler classes, for handlers that are not quiet, and when worn gives
        // no answer; true if any curio stack matches.
        return !handler.findCurios(IS_WAIST_WARMER).isEmpty();
    }

}
