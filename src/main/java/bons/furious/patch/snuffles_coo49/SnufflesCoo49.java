/*
 * Two switches for the snuffle entity, each read from a system property and logged once the first
 * time it takes effect. clientSkipsRegrow answers true only for a non-null level whose f_46443_
 * flag is set, and announceParts only logs.
 */
package bons.furious.patch.snuffles_coo49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SnufflesCoo49 {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean regrowEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.snufflesFluffRegrowServerOnly", "true"));
    public static volatile boolean partsEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.snufflesModelPartsReuse", "true"));

    private static volatile boolean regrowAnnounced;
    private static volatile boolean partsAnnounced;

    private SnufflesCoo49() {}

    public static boolean clientSkipsRegrow(Entity entity) {
        if (!regrowEnabled) return false;
        Level level = entity.m_9236_();
        // A null level, or one with f_46443_ false, keeps the normal regrowth.
        if (level == null || !level.f_46443_) return false;
        // Only the first skip is logged.
        if (!regrowAnnounced) {
            regrowAnnounced = true;
            LOGGER.info("Bons and Furious: snuffles_fluff_regrow_server_only applies"
                    + " (client snuffles show the server's fluff state)");
        }
        return true;
    }

    public static void announceParts() {
        if (!partsAnnounced) {
            partsAnnounced = true;
            LOGGER.info("Bons and Furious: snuffles_model_parts_reuse applies"
                    + " (the snuffle model keeps its part list)");
        }
    }
}
