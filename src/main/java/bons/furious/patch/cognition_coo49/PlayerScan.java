package bons.furious.patch.cognition_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The lean for Cognition's player scans: when fountains and obelisks ask a level for the players
 * inside a box, the answer comes from the level's player list, skipping spectators, instead of an
 * entity scan. It stands aside when Valkyrien Skies is installed.
 */
public final class PlayerScan {
    private PlayerScan() {
    }

    public static final String KEY = "cognition_player_scan_lean";

    /** Off-switch, read once: {@code -Dbons_and_furious.cognitionPlayerScanLean=false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.cognitionPlayerScanLean", "true"));

    /** Answers given from the player list. */
    public static long answered;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Whether Valkyrien Skies is loaded, resolved once; assumed present if the mod list cannot be
     *  read. */
    private static final class Ships {
        static final boolean PRESENT;
        static {
            boolean present;
            try {
                LoadingModList mods = LoadingModList.get();
                present = mods != null && mods.getModFileById("valkyrienskies") != null;
                if (present)
                    LOGGER.info("Bons and Furious: {} stands aside: Valkyrien Skies is installed (fountains and obelisks on ships need its box hooks)", KEY);
            }
            catch (Throwable ignored) {
                // If the mod list cannot be read, Valkyrien Skies is assumed present, which keeps
                // this lean off.
                present = true;
            }
            PRESENT = present;
        }
    }

    private static volatile boolean announced;

    /**
     * Wraps the entity scan: a scan for {@link Player} is answered from the level's player list,
     * anything else runs as shipped.
     */
    public static List players(Level level, Class<?> entityClass, AABB bounds, Operation<List> original) {
        // Only exactly Player.class is answered from the list. Subclass queries run as shipped.
        // Ships is consulted last, so its mod-list read happens only on the first eligible call.
        if (!enabled || entityClass != Player.class || level == null
                || Ships.PRESENT) {
            return original.call(level, entityClass, bounds);
        }
        // Leaves the same profiler mark the entity scan would have.
        level.m_46473_().m_6174_("getEntities");
        // A new list on every call, so callers may change it freely.
        var answers = new ArrayList<Player>();
        for (var player : level.m_6907_())
            if (!player.m_5833_() && player.m_20191_().m_82381_(bounds))
                answers.add(player);
        answered++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {}: Cognition fountains and obelisks look for players in the level's player list", KEY);
        }
        return answers;
    }
}
