package bons.furious.patch.simplyswordsoverhaul_coo49;

import java.util.List;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Forgets the state Simply Swords Overhaul keeps on static fields when a server stops. Drops every task still
 * queued at the time, and clears the player maps (Star's Edge saved positions, Whisperwind dash hits).
 */
public final class SsoStop {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * On unless the system property is "false".
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.simplyswordsoverhaulServerStopReset", "true"));

    public static volatile boolean installed;

    public static long dropped;

    public static long forgotten;

    /**
     * The task queue handed to {@link #install(List)}, cleared when the server stops.
     */
    private static volatile List<?> tasks;

    private static volatile boolean announced;

    private SsoStop() {}

    public static synchronized void install(List<?> queue) {
        // Always replaces the queue, so the most recent list is the one cleared at stop.
        tasks = queue;

        // The listener is registered only once; a later call only replaces the queue.
        if (installed) {
            return;
        }

        // On failure, installed stays false, so a later install call tries again.
        try {
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStoppedEvent.class, SsoStop::onServerStopped);
            installed = true;
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: simplyswordsoverhaul_server_stop_reset could not register its server-stop listener ({}); Simply Swords Overhaul's tasks are not dropped when a world closes", t.toString());
        }
    }

    public static void onServerStopped(ServerStoppedEvent e) {
        if (!enabled) {
            return;
        }

        // The queue field is read once, so the whole stop works on the same list.
        final List<?> q = tasks;

        int ended = 0;

        if (q != null) {
            // Cleared under the list's own lock.
            synchronized (q) {
                // Counted and cleared under one lock, so the count matches what was dropped.
                ended = q.size();
                q.clear();
            }
        }

        // The player maps are cleared even when no queue was handed over.
        int forgot = SsoMaps.clearAll();

        dropped += ended;
        forgotten += forgot;

        // Logged once, at the first stop that dropped anything.
        if (ended + forgot > 0 && !announced) {
            announced = true;
            LOGGER.info("Bons and Furious: simplyswordsoverhaul_server_stop_reset dropped {} Simply Swords Overhaul task(s) and {} saved player entr(ies) when the server stopped", ended, forgot);
        }
    }
}
