/*
 * Holds the switch and the skip counter for letting marked menus skip change broadcasts while
 * nothing listens, and the Menu interface through which a menu gets marked.
 */
package bons.furious.patch.jei_startup;

import java.util.concurrent.atomic.LongAdder;

/**
 * JEI's simulation menus skip their change broadcasts while no listener or synchronizer is attached -
 * <b>jei_simulation_menu_sync_skip</b>.
 *
 * <p>{@code bons_and_furious.jeiSimulationMenuSyncSkip} (default true) - only "false" turns the skip off.</p>
 */
public final class HiddenMenuSync {

    /**
     * Read once at class load; any value other than false, in any case, keeps the skip on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.jeiSimulationMenuSyncSkip", "true"));

    /** Broadcasts skipped so far. */
    public static final LongAdder SKIPPED = new LongAdder();

    private HiddenMenuSync() {}

    /** A menu that can be marked as one of JEI's simulation menus. */
    public interface Menu {
        void bons$jeiSimulationMenu();
    }
}
