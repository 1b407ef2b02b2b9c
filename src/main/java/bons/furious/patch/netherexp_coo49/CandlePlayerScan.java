package bons.furious.patch.netherexp_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code netherexp_candle_player_scan_lean}: a treacherous candle's search for
 * ServerPlayers inside its box is answered from the level's player list
 * instead of an entity-section search. Non-spectator players are first
 * filtered by the section cube around the box, then by the exact box test.
 * Every other query shape is forwarded untouched.
 */
public final class CandlePlayerScan {
    /**
     * Level and other query shapes go through the caller's own search, so this logger only reports
     * this patch.
     */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** -Dbons_and_furious.netherexpCandlePlayerScanLean=false disables it. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.netherexpCandlePlayerScanLean", "true"));

    /** False when Valkyrien Skies is installed (it changes entity box
        searches near ships) or when the mod list cannot be read. */
    public static final boolean ACTIVE = !standDown();

    /**
     * Read without a lock as a fast check; announce() re-checks it under the class lock, so the
     * message is logged once.
     */
    private static volatile boolean announced;

    static {
        if (!ACTIVE) {
            LOGGER.info("Bons and Furious: netherexp_candle_player_scan_lean stands down: Valkyrien Skies is installed (it changes entity box searches near ships); treacherous candles keep their own search");
        }
    }

    private CandlePlayerScan() {
    }

    private static boolean standDown() {
        try {
            ModList mods = ModList.get();
            return mods != null && mods.isLoaded("valkyrienskies");
        } catch (Throwable t) {
            // Unknown means stand down.
            return true;
        }
    }

    /** Wraps Level.getEntitiesOfClass; only ServerPlayer queries on a
        ServerLevel take the lean path. */
    public static List<?> players(Level level, Class<?> filterType, AABB box,
                                  Operation<List<?>> original) {
        // The class must match exactly: a query for Player.class or any other type goes to the
        // original search, as does any level that is not a ServerLevel.
        if (ACTIVE && enabled && filterType == ServerPlayer.class
                && level instanceof ServerLevel serverLevel) {
            // Section cube of the box, widened by 2 blocks sideways and 4 below.
            int minX = SectionPos.m_235865_(box.f_82288_ - 2.0D);
            // The widened cube is only a coarse pre-filter; the exact box test below decides
            // membership.
            int maxX = SectionPos.m_235865_(box.f_82291_ + 2.0D);
            int minY = SectionPos.m_235865_(box.f_82289_ - 4.0D);
            int maxY = SectionPos.m_235865_(box.f_82292_);
            int minZ = SectionPos.m_235865_(box.f_82290_ - 2.0D);
            int maxZ = SectionPos.m_235865_(box.f_82293_ + 2.0D);
            List<ServerPlayer> players = serverLevel.m_6907_();
            // Capacity is capped at 8 so a full server doesn't allocate a large list per query;
            // with no players it is 0.
            List<ServerPlayer> result = new ArrayList<>(Math.min(players.size(), 8));
            // The size is read once, so the loop assumes the list is not changed while it runs.
            int playerCount = players.size();
            for (int index = 0; index < playerCount; index++) {
                ServerPlayer player = players.get(index);
                if (player.m_5833_()) {
                    continue;
                }
                BlockPos pos = player.m_20183_();
                // An arithmetic shift rounds down for negatives: block x -1 gives section -1,
                // block x 17 gives section 1, as section coordinates do.
                int sectionX = pos.m_123341_() >> 4;
                int sectionY = pos.m_123342_() >> 4;
                int sectionZ = pos.m_123343_() >> 4;
                // The integer section checks come first, so the box intersection only runs for
                // nearby players.
                if (sectionX >= minX && sectionX <= maxX
                        && sectionY >= minY && sectionY <= maxY
                        && sectionZ >= minZ && sectionZ <= maxZ
                        && player.m_20191_().m_82381_(box)) {
                    result.add(player);
                }
            }
            if (!announced) {
                announce();
            }
            // A new list is returned on each call, so callers may change it without touching the
            // level's player list.
            return result;
        }
        // Every other shape gets the original call with unchanged arguments.
        return original.call(level, filterType, box);
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: netherexp_candle_player_scan_lean: treacherous candles find their players in the player list");
    }
}
