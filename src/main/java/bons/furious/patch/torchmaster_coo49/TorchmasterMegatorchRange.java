package bons.furious.patch.torchmaster_coo49;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.xalcon.torchmaster.Torchmaster;
import net.xalcon.torchmaster.TorchmasterConfig;
import net.xalcon.torchmaster.common.logic.DistanceLogics;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * torchmaster_megatorch_range_first - mega torches test the distance before the entity block
 * list.
 *
 * <p>Torchmaster's own {@code DistanceLogics.Cubic.isPositionInRange} with the configured mega
 * torch radius is asked first; the entity filter registry is only consulted for positions in
 * range.
 */
public final class TorchmasterMegatorchRange {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.torchmasterMegatorchRangeFirst", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private TorchmasterMegatorchRange() {
    }

    /** Out of range blocks nothing; in range, the mega torch filter registry decides. */
    public static boolean shouldBlock(Entity entity, BlockPos pos, BlockPos center) {
        // The cubic distance test runs first, so the filter registry is only consulted for positions
        // inside megaTorchRadius.
        if (!DistanceLogics.Cubic.isPositionInRange(
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), center,
                TorchmasterConfig.GENERAL.megaTorchRadius.get())) {
            // Logged once, the first time a position is found out of range.
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: torchmaster_megatorch_range_first applies (mega torches test the distance before the entity block list)");
            }
            return false;
        }
        // Looked up by the entity's type key; a type missing from the registry is not blocked.
        return Torchmaster.MegaTorchFilterRegistry.containsEntity(EntityType.m_20613_(entity.m_6095_()));
    }
}
