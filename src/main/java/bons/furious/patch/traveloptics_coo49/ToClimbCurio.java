/*
 * Wraps a curios-inventory lookup so that a living entity without Spider Aspect, which the
 * CuriosPresence quiet predicate reports quiet, is handed an empty inventory and its caller skips
 * the slot walk. The static initializer resolves quiet once by reflection. If that fails, QUIET
 * stays null and inventory always returns the original result. inventory calls the original first,
 * then applies its gates in order: enabled, a present optional, a reachable guard, no Spider
 * Aspect, and quiet. skipped counts replaced answers, and announced latches a single log line.
 */
package bons.furious.patch.traveloptics_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets T.O's climbing-sigil check skip the curios walk of living entities without Spider Aspect.
 *
 * <p>The gate reuses the shared Curios-presence guard's {@code quiet} predicate: only when it
 * holds is the inventory answered empty. When the guard cannot be reached, the stock code runs
 * unchanged.
 */
public final class ToClimbCurio {

    public static final String KEY = "traveloptics_climb_curio_effect_first";

    /** Flip to false to take the stock walk for every living entity. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.travelopticsClimbCurioEffectFirst", "true"));

    private static final String PRESENCE = "bons.furious.patch.curios_presence.CuriosPresence";
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * Null when CuriosPresence.quiet could not be resolved; every later gate treats null as "run
     * the original".
     */
    private static final MethodHandle QUIET;
    private static volatile boolean announced;
    /** Living entities that skipped the whole spider-climbing walk. */
    public static long skipped;

    static {
        MethodHandle quiet = null;
        try {
            // Passing false to Class.forName loads CuriosPresence without running its static
            // initializer here. The handle's exact type, (LivingEntity)boolean, is what
            // invokeExact in quiet relies on.
            quiet = MethodHandles.lookup().findStatic(
                    Class.forName(PRESENCE, false, ToClimbCurio.class.getClassLoader()),
                    "quiet", MethodType.methodType(boolean.class, LivingEntity.class));
        } catch (ReflectiveOperationException | LinkageError e) {
            // A missing class or method only costs the shortcut: the patch warns once and falls
            // back to pass-through.
            LOGGER.warn("Bons and Furious: {} cannot reach {}.quiet ({}); the stock code runs",
                    KEY, PRESENCE, e.toString());
        }
        QUIET = quiet;
    }

    private ToClimbCurio() {
    }

    private static boolean quiet(final LivingEntity entity) {
        try {
            // invokeExact needs the call-site type to match the handle exactly, hence the boolean
            // cast; any throwable is read as "not quiet" so that the original result stands.
            return QUIET != null && (boolean) QUIET.invokeExact(entity);
        } catch (Throwable t) {
            return false;
        }
    }

    public static LazyOptional inventory(final LivingEntity entity,
            final Operation<LazyOptional> original) {
        // The original runs before any gate, so every pass-through case returns its exact result,
        // including null or an empty optional.
        final LazyOptional optional = original.call(entity);
        if (!enabled || optional == null || !optional.isPresent() || QUIET == null) {
            return optional;
        }
        // The climbing sigil is only looked up for entities with Spider Aspect.
        if (entity.m_21023_(MobEffectRegistry.SPIDER_ASPECT.get())) return optional;
        // This is reached only for a present inventory of an entity without Spider Aspect; the
        // guard has the final say.
        if (!quiet(entity)) return optional;
        // Counts inventories that were answered empty.
        skipped++;
        if (!announced) announce();
        // An empty LazyOptional makes the caller see no curios, so the sigil walk finds nothing
        // and ends at once.
        return LazyOptional.empty();
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: {} applies (T.O's climbing sigil walks the curios only of entities with Spider Aspect)", KEY);
    }
}
