package bons.furious.patch.simplyswordsoverhaul_coo49;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tracks the dash tasks Simply Swords Overhaul queues for a player. When the player logs out during a dash,
 * gravity a task turned off is turned back on, the Whisperwind dash keys are removed and the player's dash hits
 * are forgotten; tasks still queued for that player are then skipped.
 */
public final class SsoDash {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * On unless the system property is "false".
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.simplyswordsoverhaulLogoutDashRestore", "true"));

    /**
     * Sources a task can come from; only Whisperwind tasks are counted separately.
     */
    public static final int WHISPERWIND = 1;

    public static final int STORMS_EDGE = 2;

    public static final int EMBERLASH = 3;

    /**
     * Persistent data keys the Whisperwind dash sets.
     */
    static final String DASHING = "SimplySwordsWhisperwindDashing";

    static final String MOB_KILLED = "SimplySwordsWhisperwindMobKilled";

    /**
     * Keyed by object identity. A new player object for the same person gets a new session.
     */
    private static final Map<Player, Session> SESSIONS = new IdentityHashMap<>();

    public static volatile boolean installed;

    public static long wrapped;

    public static long skipped;

    public static long restored;

    private static boolean tried;

    /**
     * Whether the first restore has been logged.
     */
    private static volatile boolean announced;

    private SsoDash() {}

    /**
     * Opened by the first wrapped task or by a gravity change that needs one. Removed once no
     * tasks are pending, or on logout or server stop.
     */
    static final class Session {

        final Player player;

        /**
         * Tasks queued via a utility and not yet finished or discarded.
         */
        int pending;

        /**
         * The pending tasks that came from Whisperwind.
         */
        int whisperwind;

        /**
         * Whether a task of this session turned gravity off.
         */
        boolean gravityOff;

        /**
         * The no-gravity state as last seen.
         */
        boolean lastSeen;

        /**
         * The player has left since this session opened; tasks still queued then no longer act on the player.
         */
        volatile boolean left;

        Session(Player player, boolean baseline) {
            this.player = player;
            lastSeen = baseline;
        }

        /**
         * For example, with lastSeen false, a task that sees before false and after true sets
         * gravityOff. If a later call finds before true while lastSeen is false, the earlier mark
         * is dropped first.
         */
        void seen(boolean before, boolean after) {
            // Gravity changed since it was last seen: whatever a task did is no longer known to hold.
            if (before != lastSeen) {
                gravityOff = false;
            }
            // The change itself: remember whether it turned gravity off.
            if (after != before) {
                gravityOff = after;
            }
            lastSeen = after;
        }
    }

    /**
     * Wraps one task before it is queued; anything that does not need it is handed back unchanged.
     */
    public static Runnable task(Player p, Runnable task, int ticks, int source) {
        // Only tasks with ticks of zero or less, for server players, are wrapped. A null task or
        // positive ticks pass through unchanged.
        if (!enabled || task == null || ticks > 0 || !(p instanceof ServerPlayer)) {
            return task;
        }

        Session session;
        synchronized (SESSIONS) {
            session = SESSIONS.get(p);

            if (session == null) {
                // The baseline is the no-gravity state when the session opens.
                session = new Session(p, p.m_20068_());
                SESSIONS.put(p, session);
            }

            // Pending is raised before the task is queued. Each Task must therefore lower it
            // exactly once, through done().
            session.pending++;
            if (source == WHISPERWIND) session.whisperwind++;
        }

        wrapped++;
        return new Task(session, task, source == WHISPERWIND);
    }

    /**
     * Notes a gravity change on a player made outside a wrapped task.
     */
    public static void gravity(Player player, boolean hadNoGravity) {
        if (!enabled || !(player instanceof ServerPlayer)) {
            return;
        }

        final boolean noGravity = player.m_20068_();

        synchronized (SESSIONS) {
            Session session = SESSIONS.get(player);

            if (session == null) {
                // Only a change that left gravity off needs a session.
                if (noGravity == hadNoGravity || !noGravity) {
                    return;
                }
                session = new Session(player, hadNoGravity);
                SESSIONS.put(player, session);
            }

            session.seen(hadNoGravity, noGravity);
        }
    }

    static final class Task implements Runnable {

        final Session session;
        final Runnable task;
        final boolean whisperwind;
        boolean counted;

        Task(Session session, Runnable task, boolean whisperwind) {
            this.session = session;
            this.task = task;
            this.whisperwind = whisperwind;
        }

        /**
         * Runs the task and records its effect on gravity. The bookkeeping runs even if the task
         * throws, and the exception still propagates.
         */
        @Override
        public void run() {
            final Session session = this.session;

            // The player left after this task was queued.
            if (session.left) {
                skipped++;
                // A skipped task still counts as finished, so the session can close.
                done();
                return;
            }

            // Read before the task runs, so seen can tell whether this task made the change.
            final boolean before = session.player.m_20068_();
            boolean ran = false;

            try {
                task.run();
                ran = true;
            } finally {
                synchronized (SESSIONS) {
                    final boolean after = session.player.m_20068_();

                    if (ran) {
                        session.seen(before, after);
                    } else {
                        // The task failed, so whether it changed gravity is unknown.
                        session.gravityOff = false;
                        session.lastSeen = after;
                    }
                }

                done();
            }
        }

        private void done() {
            synchronized (SESSIONS) {
                // Guards against lowering pending twice for the same task.
                if (counted) {
                    return;
                }
                counted = true;

                final Session session = this.session;
                session.pending--;
                if (whisperwind) session.whisperwind--;

                // Removes the entry only if it is still this session, not one opened later for the
                // same player.
                if (session.pending <= 0 && SESSIONS.get(session.player) == session) {
                    SESSIONS.remove(session.player);
                }
            }
        }
    }

    /**
     * Registers the listeners, once.
     */
    public static synchronized void install() {
        if (tried) {
            return;
        }
        // Set before registering, so a failed registration is not retried.
        tried = true;

        try {
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedOutEvent.class, SsoDash::onLoggedOut);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStoppedEvent.class, SsoDash::onServerStopped);
            installed = true;
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: simplyswordsoverhaul_logout_dash_restore could not register its listeners ({}); a player leaving during a dash is saved as before", t.toString());
        }
    }

    /**
     * The player has gone. Event listener.
     */
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!enabled) {
            return;
        }

        final Player player = event.getEntity();
        final Session session;

        synchronized (SESSIONS) {
            // Taken out under the lock. The restore itself runs outside it.
            session = SESSIONS.remove(player);
        }

        if (session == null) {
            return;
        }

        // Tasks still queued for this player are skipped from now on.
        session.left = true;

        boolean changed = false;

        // Gravity is turned back on only if a task of this session turned it off and it is still off.
        if (session.gravityOff && player.m_20068_()) {
            player.m_20242_(false);
            changed = true;
        }

        // Whisperwind keys are touched only if a Whisperwind task was still pending at logout.
        if (session.whisperwind > 0) {
            final CompoundTag data = player.getPersistentData();
            if (data.m_128471_(DASHING)) {
                data.m_128473_(DASHING);
                // The kill key is removed only together with the dashing key.
                if (data.m_128471_(MOB_KILLED)) data.m_128473_(MOB_KILLED);
                SsoMaps.forgetDashHits(player.m_20148_());
                changed = true;
            }
        }

        if (changed) {
            restored++;
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: simplyswordsoverhaul_logout_dash_restore ended a Simply Swords Overhaul dash for a player who left during it");
            }
        }
    }

    /**
     * The server has stopped. Event listener.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        // Runs even when the patch is disabled, so no queued task outlives the server.
        synchronized (SESSIONS) {
            // Tasks still queued must not act on their players any more.
            for (Session session : SESSIONS.values()) {
                session.left = true;
            }
            SESSIONS.clear();
        }
    }
}
