package bons.furious.patch.capability_callers;

import com.Polarice3.Goety.common.capabilities.lichdom.LichProvider;
import com.Polarice3.Goety.common.capabilities.misc.MiscProvider;
import com.Polarice3.Goety.common.capabilities.soulenergy.SEProvider;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Capability-handle fast paths for Goety's soul energy, lichdom and misc capabilities, kept on
 * {@link CallerCapabilityHandles}.
 *
 * <p>Enabled unless {@code bons_and_furious.goetyCapabilityHandles=false}; the
 * {@code bons_and_furious.goetyCapabilityHandles.shadow} property turns on the shadow mode that
 * counts checks and mismatches.
 */
public final class GoetyHandles {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any value but "false" (any case) leaves the fast path on, including when the property is
     * unset. The field is volatile, so kept and keep see a runtime change on their next call.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.goetyCapabilityHandles", "true"));
    /**
     * Boolean.getBoolean is true only for the text "true" (any case). The value is fixed when the
     * class loads.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.goetyCapabilityHandles.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static final Capability<?> SE = SEProvider.CAPABILITY;
    public static final Capability<?> LICH = LichProvider.CAPABILITY;
    public static final Capability<?> MISC = MiscProvider.CAPABILITY;

    /**
     * Static fields initialise in textual order, so SHADOW and both counters must stay declared
     * above this line or null counters are registered. Unlike the other callers, this one passes
     * absent=false.
     */
    static final CallerCapabilityHandles.Owner OWNER = CallerCapabilityHandles.register(
            "goety_capability_handles", SHADOW, SHADOW_CHECKS, SHADOW_MISMATCHES, false,
            SE, LICH, MISC);
    public static final Object MISS = CallerCapabilityHandles.MISS;

    private GoetyHandles() {
    }

    /** The kept handle for {@code (cap, entity)}, or {@link #MISS} while disabled. */
    public static Object kept(Entity entity, Capability<?> cap) {
        // While disabled, this returns the shared MISS sentinel, so callers compare by identity
        // exactly as for a miss.
        return enabled ? CallerCapabilityHandles.keptFresh(entity, cap, OWNER) : MISS;
    }

    /** Stores a freshly fetched handle under {@code (cap, entity)} while enabled. */
    public static void keep(Entity entity, Capability<?> cap, LazyOptional<?> fresh, Object served) {
        if (enabled) CallerCapabilityHandles.keepFresh(entity, cap, OWNER, fresh, served);
    }

    /** Shadow-mode cross-check of a kept value against a fresh one. */
    public static Object shadow(Entity entity, Capability<?> cap, Object kept, Object fresh) {
        return CallerCapabilityHandles.shadowValue(entity, cap, OWNER, kept, fresh);
    }

    /** Shadow check for an ally lookup that never produces a value to compare. */
    public static boolean shadowAlly(boolean answer) {
        SHADOW_CHECKS.incrementAndGet();
        // Every call counts a check, but only true answers count as mismatches. Only the first 20
        // mismatches are logged, and the counter keeps growing after that. The answer is passed
        // through unchanged.
        if (answer && SHADOW_MISMATCHES.incrementAndGet() <= 20)
            LOGGER.warn("Bons and Furious: goety_capability_handles shadow mismatch: isAlly answered true with both ally sets empty");
        return answer;
    }

    /** Set once the ally shortcut has been announced. */
    private static volatile boolean announcedAlly;

    public static void announceAlly() {
        // Once any thread has set the volatile flag, later calls skip the log.
        if (!announcedAlly) {
            announcedAlly = true;
            LOGGER.info("Bons and Furious: goety_capability_handles: SEHelper.isAlly answers players without allies at once");
        }
    }
}
