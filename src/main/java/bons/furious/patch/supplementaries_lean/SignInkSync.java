package bons.furious.patch.supplementaries_lean;

import bons.furious.mixin.supplementaries_lean.CapabilityProviderValidAccessor;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.mehvahdjukaar.supplementaries.common.capabilities.CapabilityHandler;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.slf4j.Logger;

/**
 * Args patch {@code supplementaries_sign_ink_sync_filter}: Supplementaries queues an antique ink sync
 * task for block entities; for non-sign block entities on the server thread that have no
 * {@code ANTIQUE_TEXT_CAP} capability, the task is not queued.
 *
 * <p>Block entities whose capabilities are not valid, and capability probes that throw, always fall
 * back to the stock behaviour.
 *
 * <p>Shadow mode: {@code -Dbons_and_furious.supplementariesSignInkSyncFilter.shadow=true} keeps the
 * stock behaviour and counts the entries that would have been skipped. Kill switch
 * {@code -Dbons_and_furious.supplementariesSignInkSyncFilter=false}.
 */
public final class SignInkSync {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Whether the filter is used; initial value comes from the system property. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.supplementariesSignInkSyncFilter", "true"));

    /** Shadow mode: count entries the predicate would have skipped; stock call still runs everywhere. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.supplementariesSignInkSyncFilter.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Shadow checks where the predicate would have skipped the task. */
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

    private static volatile boolean announced;

    private SignInkSync() {}

    /**
     * True means the block entity has no antique ink capability, so the caller returns before
     * queueing the sync task.
     */
    public static boolean skip(BlockEntity tile) {
        // Signs are never filtered, and null or disabled calls keep the stock path.
        if (!enabled || tile == null || tile instanceof SignBlockEntity) return false;
        Level level = tile.m_58904_();
        // Client levels, and calls rejected by the server check, keep the stock path.
        if (!(level instanceof ServerLevel sl) || !sl.m_7654_().m_18695_()) return false;
        // capabilities not valid yet: leave it to the stock path.
        if (!((CapabilityProviderValidAccessor) tile).bons$suppCapsValid()) return false;
        boolean noAntiqueInk;
        try {
            // Only Exception is caught here; an Error still propagates to the caller.
            noAntiqueInk = !tile.getCapability(CapabilityHandler.ANTIQUE_TEXT_CAP).isPresent();
        } catch (Exception safetyPath) {
            // a probe that throws falls back to the stock path.
            return false;
        }
        // Shadow mode never skips. SHADOW_CHECKS counts only probes that returned an answer, and
        // SHADOW_SKIPPABLE counts those that found no capability.
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            if (noAntiqueInk) SHADOW_SKIPPABLE.incrementAndGet();
            return false;
        }
        // Announced on the first real skip only, never in shadow mode.
        if (noAntiqueInk && !announced) {
            announced = true;
            LOGGER.info("Bons and Furious: supplementaries_sign_ink_sync_filter applies"
                    + " (Supplementaries' antique ink sync task is no longer queued for block entities"
                    + " without antique ink)");
        }
        // True only when enabled, not shadow mode, not a sign, on an accepted server level, with
        // valid capabilities, and with a probe that found no capability.
        return noAntiqueInk;
    }
}
