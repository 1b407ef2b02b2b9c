package bons.furious.patch.deeperdarker_coo49;

import com.kyanite.deeperdarker.content.DDBlocks;
import com.kyanite.deeperdarker.content.blocks.SculkJawBlock;
import com.kyanite.deeperdarker.content.entities.DDMobType;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fixes for Deeper and Darker. Each fix can be turned off through a system
 * property set to {@code false}.
 */
public final class DeeperDarkerFixes {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Skip the block-break handler for blocks it does not handle. */
    public static volatile boolean breakFirst = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.deeperdarkerBreakBlockFirst", "true"));

    /** Open sculk jaws spare the entities their bite spares. */
    public static volatile boolean jawGuards = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.deeperdarkerSculkJawInsideGuards", "true"));

    /** A sculk jaw bites only once per close. */
    public static volatile boolean jawSingle = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.deeperdarkerSculkJawSingleBite", "true"));

    /** Bits of the fixes already announced in the log. */
    private static volatile int announced;

    private DeeperDarkerFixes() {
    }

    /**
     * Returns true when the block is not one the block-break handler deals with
     * (crystallized amber, ice lily, ancient vase).
     */
    public static boolean irrelevantBreak(BlockState state) {
        // False means the handler runs as usual, so a disabled fix or a null state falls back to
        // the usual behaviour.
        if (!breakFirst || state == null) {
            return false;
        }
        if (state.m_60713_(DDBlocks.CRYSTALLIZED_AMBER.get())
                || state.m_60713_(DDBlocks.ICE_LILY.get())
                || state.m_60713_(DDBlocks.ANCIENT_VASE.get())) {
            return false;
        }
        // Logged only when a block is actually skipped.
        announce(1, "deeperdarker_break_block_first", "Deeper and Darker's block-break handler "
                + "returns at once for blocks it does not handle");
        return true;
    }

    /**
     * Returns true for creative or crouching players and for sculk monsters.
     */
    public static boolean jawExempt(Entity entity) {
        if (!jawGuards) {
            return false;
        }
        // A null entity matches neither pattern and is not exempt.
        boolean exempt = (entity instanceof Player player && (player.m_7500_() || player.m_6047_()))
                || (entity instanceof Monster monster
                && monster.m_6336_() == DDMobType.SCULK);
        if (exempt) {
            announce(2, "deeperdarker_sculk_jaw_inside_guards", "open sculk jaws spare "
                    + "whom their bite spares");
        }
        return exempt;
    }

    /**
     * Returns true when the jaw is already biting.
     */
    public static boolean jawBiting(BlockState state) {
        // The flag is tested first, so with the fix off the state is never read.
        if (jawSingle && state.m_61143_(SculkJawBlock.BITING)) {
            announce(4, "deeperdarker_sculk_jaw_single_bite", "a sculk jaw bites once per close");
            return true;
        }
        return false;
    }

    /** Logs a fix the first time it takes effect. */
    private static void announce(int bit, String key, String message) {
        // Each fix has its own bit (1, 2, 4), so one int tracks all three.
        if ((announced & bit) != 0) {
            return;
        }
        // The bit is tested again under the lock because two threads can both pass the first test.
        // The update is locked since |= on a volatile field is not atomic.
        synchronized (DeeperDarkerFixes.class) {
            if ((announced & bit) != 0) {
                return;
            }
            announced |= bit;
        }
        // Logging runs outside the lock; the bit is already set, so only one thread gets here per
        // bit.
        LOGGER.info("Bons and Furious: {}: {}", key, message);
    }
}
