/*
 * Memoizes the most recent Enderman Inhibitor scan in a single static Answer, keyed by Enderman,
 * block position and game tick. isInhibited wraps the original scan. A call that matches the
 * stored key returns the stored answer. Any other call runs the scan and replaces the memo, so
 * only consecutive calls for one Enderman share it.
 */
package bons.furious.patch.mobgrindingutils_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * mobgrindingutils_inhibitor_scan_memo: the Enderman Inhibitor scan of an Enderman's teleport attempt is run once
 * per Enderman, block position and game tick; the further attempts of that tick (a hurt Enderman tries up to 64)
 * take its answer. What cannot be decided from that memo runs the original scan.
 */
public final class InhibitorScan {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch: set via {@code bons_and_furious.mobgrindingutilsInhibitorScanMemo=false}. */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.mobgrindingutilsInhibitorScanMemo", "true"));

    /** Scans answered from the memo. */
    public static final LongAdder REUSED = new LongAdder();

    /** The last scan's answer; the Enderman is held weakly, so the memo keeps no entity or level alive. */
    private record Answer(WeakReference<LivingEntity> enderman, long tick, BlockPos pos, boolean inhibited) {
    }

    /**
     * Holds one entry only: a scan for another Enderman, place or tick replaces it. It is written
     * as one immutable record, so a reader sees all four fields from the same scan.
     */
    private static volatile Answer last;
    private static volatile boolean announced;

    private InhibitorScan() {
    }

    /** Whether the Enderman is inhibited: the memo's answer for the same Enderman, place and tick, else the scan's. */
    public static boolean isInhibited(LivingEntity enderman, Operation<Boolean> original) {
        // With no Enderman or no level the memo key can't be formed, so the original scan answers.
        Level level = enderman == null ? null : enderman.m_9236_();
        if (!enabled || level == null) return original.call(enderman);
        long tick = level.m_46467_();
        BlockPos pos = enderman.m_20183_();
        Answer known = last;
        // Example: a hurt Enderman at one position makes 64 attempts in tick 100; the first runs
        // the scan and the other 63 match here. A collected Enderman's reference yields null,
        // which never equals the live one passed in.
        if (known != null && known.enderman().get() == enderman && known.tick() == tick && known.pos().equals(pos)) {
            REUSED.increment();
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: mobgrindingutils_inhibitor_scan_memo applies (an Enderman's teleport"
                        + " attempts of one tick share one Enderman Inhibitor scan)");
            }
            return known.inhibited();
        }
        boolean inhibited = original.call(enderman);
        last = new Answer(new WeakReference<>(enderman), tick, pos, inhibited);
        return inhibited;
    }
}
