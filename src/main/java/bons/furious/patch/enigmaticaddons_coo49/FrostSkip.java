package bons.furious.patch.enigmaticaddons_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/**
 * Skips Enigmatic Addons' freezing checks for living entities that are not
 * freezing.
 */
public final class FrostSkip {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any value but "false", in any case, leaves the skip on. Volatile, so a change at run time is
     * seen by every thread.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.enigmaticaddonsIdleFrostSkip", "true"));

    /**
     * Runs the original after a skip and logs when it changed the entity's
     * freezing state. Off by default.
     */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.enigmaticaddonsIdleFrostSkip.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static final AtomicLong CAN_FREEZE_SKIPS = new AtomicLong();
    public static final AtomicLong LEVEL_SKIPS = new AtomicLong();

    private static volatile boolean announced;
    /**
     * Null until verify() runs. Empty means the skip may apply; otherwise it holds the reason the
     * original keeps running.
     */
    private static volatile String verdict;

    /** curios_presence's quiet(), reached through a method handle; null when it cannot be found. */
    private static final MethodHandle QUIET = quietHandle();

    private FrostSkip() {
    }

    private static MethodHandle quietHandle() {
        try {
            // Passing false loads the class without initialising it.
            Class<?> presence = Class.forName(
                    "bons.furious.patch.curios_presence.CuriosPresence", false, FrostSkip.class.getClassLoader());
            return MethodHandles.lookup().findStatic(
                    presence, "quiet", MethodType.methodType(boolean.class, LivingEntity.class));
        } catch (Throwable e) {
            // Without the handle, quiet() answers false and canFreeze always runs.
            LOGGER.warn("Bons and Furious: enigmaticaddons_idle_frost_skip cannot reach curios_presence's "
                    + "quiet() ({}); canFreeze runs as shipped", e.toString());
            return null;
        }
    }

    /** Whether the entity's class inherits m_142079_ from LivingEntity rather than overriding it. */
    private static final ClassValue<Boolean> PLAIN_CLASS = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // getMethod sees public methods only, inherited ones included. A class whose
                // m_142079_ cannot be found this way counts as not plain, so its canFreeze runs as
                // shipped.
                return type.getMethod("m_142079_").getDeclaringClass() == LivingEntity.class;
            } catch (Throwable e) {
                return Boolean.FALSE;
            }
        }
    };

    /**
     * Wraps canFreeze: for a quiet entity of a plain class that is not freezing,
     * answers true without running the original.
     */
    public static boolean canFreeze(LivingEntity entity, Operation<Boolean> operation) {
        // Checks run cheapest first. The verdict is only decided once an entity would otherwise be
        // skipped, and quiet() is asked last.
        if (enabled && entity != null && entity.m_146888_() == 0
                && PLAIN_CLASS.get(entity.getClass()) && verified() && quiet(entity)) {
            CAN_FREEZE_SKIPS.incrementAndGet();
            if (!announced) {
                announce();
            }
            if (SHADOW) {
                // The original runs here only for its side effects on the entity; true is still
                // returned whatever it does.
                operation.call(entity);
                SHADOW_CHECKS.incrementAndGet();
                if (entity.m_146888_() != 0 || !quiet(entity)) {
                    // Only the first 20 mismatches are logged; the counter keeps counting past
                    // that.
                    if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                        LOGGER.warn("Bons and Furious: enigmaticaddons_idle_frost_skip shadow mismatch: " +
                                        "canFreeze changed the state of {}", entity);
                    }
                }
            }
            return true;
        }
        return operation.call(entity);
    }

    /** Whether the level lookup can be skipped for an entity that is not freezing. */
    public static boolean skipLevelLookup(LivingEntity entity) {
        // Unlike canFreeze, only the flag and m_146888_() are checked here.
        if (enabled && entity != null && entity.m_146888_() == 0) {
            LEVEL_SKIPS.incrementAndGet();
            return true;
        }
        return false;
    }

    private static boolean quiet(LivingEntity entity) {
        try {
            // invokeExact needs the exact (LivingEntity)boolean shape, hence the cast. Any
            // throwable counts as not quiet, so the original runs.
            return QUIET != null && (boolean) QUIET.invokeExact(entity);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Whether the plugin's looks found nothing against the skip and no other
     * mixin outranks them; decided once.
     */
    private static boolean verified() {
        // The volatile field is read once, so the null check and the result use the same value.
        String verdict = FrostSkip.verdict;
        return verdict == null ? verify().isEmpty() : verdict.isEmpty();
    }

    /**
     * Synchronized, with a recheck, so the plugin's verdicts are combined and logged once.
     */
    private static synchronized String verify() {
        if (verdict != null) {
            return verdict;
        }
        // Each later look runs only while all earlier ones found nothing. The first non-empty
        // reason wins, and a look that never ran counts as a reason.
        String reason = EaPlugin.livingVerdict;
        if (reason == null) {
            reason = "the look at LivingEntity did not run";
        }
        if (reason.isEmpty()) {
            reason = EaPlugin.entityVerdict == null ? "the look at Entity did not run" : EaPlugin.entityVerdict;
        }
        if (reason.isEmpty()) {
           reason = later("net/minecraft/world/entity/LivingEntity", EaPlugin.livingPriority);
        }
        if (reason.isEmpty()) {
            reason = later("net/minecraft/world/entity/Entity", EaPlugin.entityPriority);
        }
        if (!reason.isEmpty()) {
            LOGGER.info("Bons and Furious: enigmaticaddons_idle_frost_skip asks canFreeze as shipped: {}", reason);
        }
        // Published only after it is fully decided, so the lock-free reader sees a final value.
        verdict = reason;
        return reason;
    }

    /**
     * Names the first mixin outside this mod applied to the class at or above
     * the given priority; empty when there is none.
     */
    public static String later(String internal, int above) {
        try {
            for (IMixinInfo mixin : ClassInfo.forName(internal).getAppliedMixins()) {
                // This mod's own mixins are ignored. A foreign mixin whose priority equals the
                // bound still counts.
                if (!mixin.getClassName().startsWith("bons.furious.mixin.") && mixin.getPriority() >= above) {
                    return "the mixin " + mixin.getClassName() + " (priority " + mixin.getPriority() + ") is on " + internal;
                }
            }
            return "";
        } catch (Throwable e) {
            // A failed lookup yields a reason, so verification falls back to running the original.
            return "the mixins applied to " + internal + " cannot be listed (" + e + ")";
        }
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        // Set before logging, so the message appears at most once.
        announced = true;
        LOGGER.info("Bons and Furious: enigmaticaddons_idle_frost_skip applies (Enigmatic Addons' freezing checks are skipped for entities that are not freezing)");
    }

    /** Forgets the verdict so that it is decided again. */
    public static void resetForProof() {
        // The next verified() reads the plugin's fields again.
        verdict = null;
    }
}
