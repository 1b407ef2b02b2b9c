package bons.furious.patch.amendments_sway;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

import net.mehvahdjukaar.moonlight.api.platform.network.ChannelHandler;
import net.mehvahdjukaar.moonlight.api.platform.network.Message;
import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <b>amendments_sway</b> - stops Amendments sending a wall lantern sway message for
 * entities that did not move since their previous position.
 *
 * <p>Shadow mode counts every send that would have been skipped as a mismatch and
 * sends the message anyway, so behaviour stays identical to the original.
 */
public final class AmendmentsSway {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** {@code -Dbons_and_furious.amendmentsIdleSwayPacketSkip=false} restores the original. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.amendmentsIdleSwayPacketSkip", "true"));

    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.amendmentsIdleSwayPacketSkip.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** In shadow mode, every send that would have been skipped. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** How many messages were not sent. */
    public static final AtomicLong SKIPPED = new AtomicLong();

    private static volatile boolean announced;

    private AmendmentsSway() {
    }

    /**
     * Drops the message only when the patch is on, shadow mode is off and the target has not
     * moved. Every other path calls the original exactly once.
     */
    public static void send(ChannelHandler channel, Entity target, Message message, Operation<Void> original) {
        if (!enabled || moved(target)) {
            original.call(channel, target, message);
            return;
        }
        // Both counters rise together on every would-be skip, so in shadow mode they always hold
        // the same value. Moved entities are counted by neither.
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            SHADOW_MISMATCHES.incrementAndGet();
            original.call(channel, target, message); // identical behaviour.
            return;
        }
        // The original is not called on this path, so no message is sent.
        SKIPPED.incrementAndGet();
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: amendments_idle_sway_packet_skip applies (wall lanterns no longer send a sway message for entities that did not move)");
        }
    }

    static boolean moved(Entity entity) {
        // The comparison is exact, with no tolerance: any difference in one of the three pairs
        // counts as moved.
        return entity.f_19854_ != entity.m_20185_() || entity.f_19856_ != entity.m_20189_() || entity.f_19855_ != entity.m_20186_();
    }
}
