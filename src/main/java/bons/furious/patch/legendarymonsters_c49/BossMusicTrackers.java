package bons.furious.patch.legendarymonsters_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.miauczel.legendary_monsters.LegendaryMonsters;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends Legendary Monsters' boss music messages to the players tracking the boss instead of every
 * online player.
 */
public final class BossMusicTrackers {

    /** Key named in the log lines. */
    public static final String KEY = "legendary_monsters_boss_music_trackers";

    /** The logger the rest of the shim uses. */
    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Whether only the tracking players get the message. Flip via
     * {@code -Dbons_and_furious.legendaryMonstersBossMusicTrackers}.
     */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.legendaryMonstersBossMusicTrackers", "true"));

    private static volatile boolean announced;

    private BossMusicTrackers() {}

    /**
     * Sends {@code packet} to the entity's trackers on a server level; otherwise {@code operation}
     * runs the original send.
     */
    public static void send(Entity entity, Object packet, Operation<Void> operation) {
        // When disabled, or when the entity's level is not a ServerLevel, the original send runs
        // unchanged.
        if (!enabled || !(entity.m_9236_() instanceof ServerLevel level)) {
            operation.call(packet);
            return;
        }
        // The mod's channel turns the message into a vanilla clientbound packet, so it can go
        // through the level's own send.
        final Packet<?> vanilla = LegendaryMonsters.NETWORKWRAPPER.toVanillaPacket(packet,
                NetworkDirection.PLAY_TO_CLIENT);
        // operation is never called on this path, so the original send does not also run.
        level.m_7726_().m_8445_(entity, vanilla);
        // Logged after the first redirected send. The flag is unlocked, so a race may log it
        // twice.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Legendary Monsters' boss music messages go to"
                    + " the players who track the boss, not to every online player)", KEY);
        }
    }
}
