package bons.furious.patch.cablefacades;

import bons.furious.mixin.cablefacades.DimensionDataStorageCacheAccessor;

import com.portingdeadmods.cable_facades.data.CableFacadeSavedData;
import com.portingdeadmods.cable_facades.utils.ClientFacadeManager;
import com.portingdeadmods.cable_facades.utils.FacadeUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Cable Facades: lets the block-state hooks skip their guard and facade lookup while the level has no
 * facade at all. On the server that is the cached "cable_facades_saved_data" being empty, on the client
 * [ClientFacadeManager.isEmpty()].
 *
 * Default ON: -Dbons_and_furious.cablefacadesNoFacadeFastExit=false turns it off, and
 * -Dbons_and_furious.cablefacadesNoFacadeFastExit.shadow=true runs the original lookup instead of the
 * fast exit and reports any divergence.
 */
public final class CfFastExit {
    /** The gated hooks' kill-switch. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cablefacadesNoFacadeFastExit", "true"));
    /** Shadow mode: instead of the fast exit, run the original lookup and report divergence. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.cablefacadesNoFacadeFastExit.shadow");

    /** Shadow: fast exits that the slow path re-derived. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** Shadow: answers the slow path contradicted. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Fast exits taken since start. */
    public static long fastExits;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /** The activation line is announced once. */
    private static volatile boolean announced;

    private CfFastExit() {
    }

    public static boolean noFacadeFor(BlockGetter world) {
        if (world instanceof ServerLevel level) {
            // Reads the cached saved data without creating it.
            return ((DimensionDataStorageCacheAccessor) level.m_8895_()).bons$cfCache().get("cable_facades_saved_data")
                    instanceof CableFacadeSavedData data && data.isEmpty();
        }
        return ClientFacadeManager.isEmpty();
    }

    /** Entry for hooks with a level at hand; answers [local] unless the fast exit applies. */
    public static Object guard(ThreadLocal<?> local, BlockGetter world, BlockPos pos) {
        if (enabled && noFacadeFor(world)) {
            if (SHADOW) {
                shadow(FacadeUtils.getFacadeData(world, pos) == null, world, pos);
                return local.get();
            }
            return held();
        }
        return local.get();
    }

    /** Client entry: answers [local] unless the client overlay is empty. */
    public static Object guardClient(ThreadLocal<?> local, BlockPos pos) {
        if (enabled && ClientFacadeManager.isEmpty()) {
            if (SHADOW) {
                shadow(ClientFacadeManager.get(pos) == null, null, pos);
                return local.get();
            }
            return held();
        }
        return local.get();
    }

    private static Object held() {
        fastExits++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: cablefacades_no_facade_fast_exit: Cable Facades' block-state hooks skip their guard and lookup while no facade can exist");
        }
        return Boolean.TRUE;
    }

    private static void shadow(boolean fastPath, BlockGetter world, BlockPos pos) {
        SHADOW_CHECKS.incrementAndGet();
        if (!fastPath) {
            long mismatch = SHADOW_MISMATCHES.incrementAndGet();
            if (mismatch <= 20) {
                LOGGER.warn("Bons and Furious: cablefacades_no_facade_fast_exit SHADOW MISMATCH {}: a facade was found at {} in {} where the switch would have skipped the lookup", mismatch, pos, world);
            }
        }
    }
}
