package bons.furious.patch.mowziesmobs_c49;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Umvuthana and Elokosa followers keep a leader they already found while it stays
 * valid and near, instead of searching again.
 */
public final class LeaderCache {
    public static final String UMVUTHANA_KEY = "mowziesmobs_umvuthana_leader_cache";
    public static final String ELOKOSA_KEY = "mowziesmobs_elokosa_leader_reuse";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean umvuthanaEnabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsUmvuthanaLeaderCache", "true"));
    public static volatile boolean elokosaEnabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsElokosaLeaderReuse", "true"));

    private static volatile boolean umvuthanaAnnounced;
    private static volatile boolean elokosaAnnounced;

    private LeaderCache() {}

    /**
     * True when the cached leader is still present, in the same level, not a spectator,
     * carries the expected UUID and lies within 32 blocks of the follower's bounding box
     * on each axis.
     */
    public static boolean keeps(LivingEntity self, Optional<UUID> nearestId, LivingEntity leader) {
        // Any missing input means the leader cannot be kept, and the caller falls back to
        // searching.
        if (leader == null || nearestId == null || nearestId.isEmpty()) return false;
        if (leader.m_213877_() || leader.m_9236_() != self.m_9236_()
            || leader.m_5833_()) return false;
        // The leader is kept only while it is the same entity as the given id.
        if (!nearestId.get().equals(leader.m_20148_())) return false;
        return leader.m_20191_().m_82381_(self.m_20191_().m_82377_(32, 32, 32));
    }

    /**
     * Logged at most once per run for this key.
     */
    public static void announceUmvuthana() {
        if (!umvuthanaAnnounced) {
            umvuthanaAnnounced = true;
            LOGGER.info("Bons and Furious: {} applies (Umvuthana followers keep the leader they found while it stays near)", UMVUTHANA_KEY);
        }
    }

    /**
     * Logged at most once per run for this key, separately from the Umvuthana message.
     */
    public static void announceElokosa() {
        if (!elokosaAnnounced) {
            elokosaAnnounced = true;
            LOGGER.info("Bons and Furious: {} applies (Elokosa followers keep the leader they found while it stays near)", ELOKOSA_KEY);
        }
    }
}
