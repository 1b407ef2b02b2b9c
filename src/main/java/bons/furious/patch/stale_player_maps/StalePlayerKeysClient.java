package bons.furious.patch.stale_player_maps;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Client side of {@link StalePlayerKeys}: purges on a replaced client level, and the tick poll
 * that detects the end of a session.
 */
public final class StalePlayerKeysClient {

    private StalePlayerKeysClient() {}

    static void register() {
        // Both listeners run at lowest priority and also receive cancelled events.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LevelEvent.Unload.class, StalePlayerKeysClient::onUnload);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, TickEvent.ClientTickEvent.class, StalePlayerKeysClient::onClientTick);
    }

    /** A null Minecraft instance is treated as an integrated server running. */
    static boolean integratedServerRunning() {
        // A missing instance counts as running, so ID maps are skipped rather than purged without
        // client state.
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.m_91092_() != null;
    }

    /** A client level unloaded while the connection already has another level: the level was replaced. */
    public static void onUnload(LevelEvent.Unload e) {
        LevelAccessor l = e.getLevel();
        if (l == null || !l.m_5776_()) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener conn = mc == null ? null : mc.m_91403_();
        // If the connection still returns this level from m_105147_(), it was not replaced, and
        // the tick poll handles the end of the session.
        if (conn == null || conn.m_105147_() == l) return;
        levelReplaced(l);
    }

    /** Removes the entities of the replaced level from the tracked maps; ID maps keep the local
     *  player and are skipped while an integrated server runs or while not inert. */
    public static void levelReplaced(LevelAccessor replaced) {
        // These values are read once per unload, before the loop, and shared by every map.
        int localId = localPlayerId();
        boolean integrated = StalePlayerKeysClient.integratedServerRunning();
        for (StalePlayerKeys.Tracked t : StalePlayerKeys.TRACKED) {
            if (!t.on() || !StalePlayerKeys.mayWrite(t, true)) continue;
            // inert() is false when there is no inert-remote check, so such ID maps are never
            // touched here.
            if (t.kind == StalePlayerKeys.Kind.ID && (integrated || !t.inert())) continue;
            try {
                int n;
                if (t.lock != null) {
                    synchronized (t.lock) { n = removeLevel(t, replaced, localId); }
                } else {
                    n = removeLevel(t, replaced, localId);
                }
                if (n > 0) { StalePlayerKeys.PURGED.addAndGet(n); StalePlayerKeys.announce(t); }
            } catch (Throwable ex) {
                StalePlayerKeys.fail(t, ex);
            }
        }
    }

    /** @return entries removed. */
    private static int removeLevel(StalePlayerKeys.Tracked t, LevelAccessor replaced, int localId) {
        // The result is the drop in size, which the caller adds to PURGED.
        int before = t.map.size();
        if (t.kind == StalePlayerKeys.Kind.IDENTITY) {
            // Only Entity keys are compared, so keys of other types always stay. ID maps also keep
            // the local player.
            t.map.keySet().removeIf(k -> k instanceof Entity en && en.m_9236_() == replaced);
        } else {
            t.map.keySet().removeIf(k -> k instanceof Entity en && en.m_9236_() == replaced
                    && en.m_19879_() != localId);
        }
        return before - t.map.size();
    }

    /** Id of the local player, or {@link Integer#MIN_VALUE} if there is none. */
    static int localPlayerId() {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null && mc.f_91074_ != null ? mc.f_91074_.m_19879_() : Integer.MIN_VALUE;
    }

    // ---- session end: client-side tick poll --------------------------------------------------

    private static volatile boolean sessionActive;

    /**
     * At the end of each client tick: a loaded level marks the session active; once no level and no
     * integrated server remain, the session has ended and the tracked maps are cleared.
     */
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // A non-null f_91073_ on any tick marks the session as active.
        if (mc.f_91073_ != null) { sessionActive = true; return; }
        // The flag is cleared first, so maps are cleared once per session. Later idle ticks do
        // nothing until a level loads again.
        if (sessionActive && mc.m_91092_() == null) {
            sessionActive = false;
            StalePlayerKeys.sessionEnded();
        }
    }
}
