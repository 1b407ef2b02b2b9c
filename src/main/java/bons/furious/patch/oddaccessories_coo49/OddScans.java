package bons.furious.patch.oddaccessories_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Odd Accessories' entity scans and the cloak's action-bar message: the cloak's aggro
 * scan runs every few ticks per entity, the Collectible Meal Toy searches only on its
 * repath and pulse ticks, and the cloak indicator is re-sent at an interval.
 */
public final class OddScans {

    private static final org.apache.logging.log4j.Logger LOGGER =
            org.apache.logging.log4j.LogManager.getLogger("Bons and Furious");

    // ---- the cloak aggro scan
    public static volatile boolean cloakEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.oddaccessoriesCloakAggroScanInterval", "true"));

    public static volatile boolean toyEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.oddaccessoriesMealToyScanGate", "true"));

    public static volatile boolean barEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.oddaccessoriesCloakActionBarInterval", "true"));

    /** Ticks between an aggro scan's runs. 1 runs it every tick and changes nothing. */
    private static final class Every {
        /**
         * A holder class, so the value is read when the interval is first used and stays fixed
         * afterwards.
         */
        static final int N = PureConfig.intValue(
                "oddaccessories_cloak_aggro_scan_interval", 4, 1, 100);
    }

    public static int cloakInterval() { return Every.N; }

    // ---- the action bar
    /** Ticks between the indicator's re-sends. 1 re-sends it every tick and changes nothing. */
    private static final class Bar {
        static final int N = PureConfig.intValue(
                "oddaccessories_cloak_action_bar_interval", 10, 1, 100);
    }

    public static int barInterval() { return Bar.N; }

    /**
     * Only the last site is remembered: alternating BUSY and CLOAKED messages are sent every time.
     */
    public static final byte BAR_BUSY = 1;

    public static final byte BAR_CLOAKED = 2;

    /**
     * Wraps the cloak's action-bar message: a message from the same site as the last one
     * is sent again only once the interval has passed since that send.
     */
    public static void cloakMessage(net.minecraft.world.entity.player.Player player, Component text, boolean overlay,
                                    Operation<Void> original, byte site) {
        // Players that do not carry the duck are always sent the message.
        if (!barEnabled || !(player instanceof OddCloakBarDuck duck)) {
            original.call(player, text, overlay);
            return;
        }
        final int interval = Bar.N;
        final long tick = player.m_9236_().m_46467_();
        final long sent = duck.bons$oddaccessoriesCoo49BarTick();
        // Example: with an interval of 10 and a send at tick 100, repeats are dropped on ticks 101
        // to 109 and sent on 110. Going back in time, for example after a level change, sends at
        // once.
        if (interval <= 1 || duck.bons$oddaccessoriesCoo49BarSite() != site
                || tick < sent || tick - sent >= interval) {
            original.call(player, text, overlay);
            // Recorded only after a send, so dropped messages do not push the next send back.
            duck.bons$oddaccessoriesCoo49BarSent(site, tick);
            return;
        }
        if (!barAnnounced) {
            barAnnounced = true;
            LOGGER.info("Bons and Furious: oddaccessories_cloak_action_bar_interval applies"
                    + " (the Fiberglass Cloak indicator is re-sent every {} ticks)", interval);
        }
    }

    /** Whether the scan runs on this tick; the entity id spreads the scans over the interval. */
    public static boolean cloakScanTick(long time, int entityId, int interval) {
        // The interval check also avoids floorMod by 0. floorMod stays non-negative: with an
        // interval of 4 and id 6, the scan runs at times 2, 6, 10 and so on.
        return interval <= 1 || Math.floorMod(time + entityId, interval) == 0L;
    }

    /**
     * Wraps CloakAggroEffect's entity scans: off the entity's scan ticks the scan is
     * skipped and finds nothing.
     */
    public static List cloakAggroSearch(net.minecraft.world.level.Level level, Class<?> type, AABB box,
                                        Operation<List> original, LivingEntity player) {
        // Without an entity there is no id to spread the scans, so the scan runs every tick.
        if (!cloakEnabled || player == null
                || cloakScanTick(level.m_46467_(), player.m_19879_(), Every.N)) {
            return original.call(level, type, box);
        }
        if (!cloakAnnounced) {
            cloakAnnounced = true;
            LOGGER.info("Bons and Furious: oddaccessories_cloak_aggro_scan_interval applies"
                    + " (the Fiberglass Cloak clears aggro every {} ticks)", Every.N);
        }
        // Skipped ticks return an empty list instead of running the search.
        return List.of();
    }

    /**
     * Wraps the Collectible Meal Toy's player search: it runs only on the toy's repath or
     * pulse ticks.
     */
    public static List toySearch(net.minecraft.world.level.Level level, Class<?> type, AABB box,
                                 Operation<List> original, boolean repath, boolean pulse) {
        // The search runs on every repath or pulse tick; only ticks without either are skipped.
        if (!toyEnabled || repath || pulse) {
            return original.call(level, type, box);
        }
        if (!toyAnnounced) {
            toyAnnounced = true;
            LOGGER.info("Bons and Furious: oddaccessories_meal_toy_scan_gate applies"
                    + " (the Collectible Meal Toy searches on its repath and pulse ticks)");
        }
        return List.of();
    }

    private static volatile boolean cloakAnnounced;
    private static volatile boolean toyAnnounced;
    private static volatile boolean barAnnounced;

    private OddScans() {}
}
