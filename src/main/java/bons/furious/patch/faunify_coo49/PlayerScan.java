package bons.furious.patch.faunify_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Faunify's player searches read the level's player list instead of running an
 * entity search.
 */
@SuppressWarnings("all")
public final class PlayerScan {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.faunifyPlayerProximityScanLean", "true"));

    private static volatile boolean announced;

    private PlayerScan() {}

    /** Player searches are answered from the player list; any other search runs the original. */
    public static List players(Level level, Class<?> kind, AABB box, Operation<List> vanilla) {
        // Exact class match: searches for any other class, a Player subclass included, run the
        // original.
        if (!enabled || kind != Player.class) return vanilla.call(level, kind, box);
        List all = level.m_6907_();
        // Sized for at most 4 hits to start with; the list grows past that as needed.
        List found = new ArrayList<>(Math.min(all.size(), 4));
        for (int i = 0; i < all.size(); i++) {
            // Every entry of the level's player list is cast to Player.
            Player player = (Player) all.get(i);
            // Non-spectators whose bounding box intersects the search box.
            if (!player.m_5833_() && player.m_20191_().m_82381_(box)) found.add(player);
        }
        if (!announced) announce();
        // A new mutable list is returned on every call.
        return found;
    }

    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: faunify_player_proximity_scan_lean: Faunify's player searches read the level's player list");
    }
}
