package bons.furious.patch.fluidium_coo49;

import me.kall.fluidium.common.data.ActiveChunks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Rebuilds Fluidium's active chunk set for a dimension when a player leaves it.
 */
public final class DepartedRefresh {
    /** {@code -Dbons_and_furious.fluidiumDepartedDimensionRefresh=false} turns the refresh off. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.fluidiumDepartedDimensionRefresh", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static volatile boolean announced;

    private DepartedRefresh() {
    }

    /**
     * Queues the dimension this player left into Fluidium's pending active chunk updates, on
     * the server thread.
     */
    public static void departed(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only server players with a server get a refresh.
        if (!enabled
            || event == null
            || event.getFrom() == null
            || !(event.getEntity() instanceof ServerPlayer player)
            || player.f_8924_ == null) {
            return;
        }

        // The dimension id is taken now. It is added to Fluidium's set through the server's task
        // queue, so the set is not touched from this call.
        ResourceLocation departed = event.getFrom().m_135782_();
        player.f_8924_.execute(() -> ActiveChunks.UPDATE_REQUIRED.add(departed));

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: fluidium_departed_dimension_refresh: a dimension a player leaves "
                + "rebuilds its Fluidium active chunks");
        }
    }
}
