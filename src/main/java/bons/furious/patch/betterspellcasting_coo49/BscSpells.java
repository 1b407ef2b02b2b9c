package bons.furious.patch.betterspellcasting_coo49;

import bons.furious.mixin.betterspellcasting_coo49.BscComboStateAccessor;
import bons.pure.config.PureConfig;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Both Better Spellcasting fixes in one place:
 *
 * <p>{@link #queued} - {@code better_spellcasting_queued_spell_expiry} - drops an armed on-hit spell when
 * the wielder's last swing is older than {@link Window#TICKS} ticks.
 *
 * <p>{@link #sendHitSwing} - {@code better_spellcasting_server_swing_only} - stops the client from sending
 * its swing packet for entity hits.
 */
public final class BscSpells {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static final String EXPIRY_KEY = "better_spellcasting_queued_spell_expiry";
    public static final String SWING_KEY = "better_spellcasting_server_swing_only";

    /** Default on; off returns {@code spell} untouched. */
    public static volatile boolean expiry =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.betterSpellcastingQueuedSpellExpiry", "true"));
    /** Default on; off leaves the client's swing packet alone. */
    public static volatile boolean swing =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.betterSpellcastingServerSwingOnly", "true"));

    /** Casts dropped because their swing had lapsed. */
    public static long expired;
    /** Client swing packets for entity hits left unsent. */
    public static long hitSwingsLeftOut;

    private BscSpells() {}

    /** The expiry window in ticks, read from config (default 40, 1 to 1200). */
    private static final class Window {
        /**
         * Held in a nested class so the config is read on the first use of TICKS, then fixed for
         * the rest of the run.
         */
        static final int TICKS;
        static {
            TICKS = PureConfig.intValue(EXPIRY_KEY, 40, 1, 1200);
        }
    }

    /**
     * One bit per message: bit 0 for expiry, bit 1 for the swing fix.
     */
    private static volatile int announced;

    private static void announce(int bit, String message) {
        synchronized (BscSpells.class) {
            // The lock makes each bit log at most once; the message is written after the lock is
            // released.
            if ((announced & (1 << bit)) != 0) return;
            announced |= 1 << bit;
        }
        LOGGER.info("Bons and Furious: {}", message);
    }

    /**
     * The queued spell, or {@code null} to drop it. {@code key} is the key of the wielder's combo state
     * in {@code queuedByEntity}.
     */
    public static Object queued(Object spell, Object key, LivingHurtEvent event, Map queuedByEntity) {
        if (spell == null || !expiry) return spell;

        Object combo = queuedByEntity == null ? null : queuedByEntity.get(key);
        // A null event, source, entity or level along the way keeps the spell.
        Entity entity = event == null || event.getSource() == null ? null : event.getSource().m_7639_();
        Level level = entity == null ? null : entity.m_9236_();
        if (level == null) return spell; // No clock to read: keep the spell.

        // A wielder with no combo state in the map has its spell dropped.
        if (combo != null) {
            // Level time minus the last swing tick, e.g. at time 1000 with a swing at 970, since =
            // 30 and is kept under the default 40; a swing at 950 gives 50 and is dropped.
            long since = level.m_46467_() - ((BscComboStateAccessor) combo).bons$betterspellcastingCoo49LastSwingTick();
            // A negative gap, with the swing tick ahead of the clock, also drops the spell.
            if (since >= 0 && since <= Window.TICKS) return spell; // The last swing is recent enough.
        }

        expired++;
        // Unlocked pre-check so the lock is taken only until the bit is set; mask 1 is bit 0 and
        // mask 2 is bit 1.
        if ((announced & 1) == 0) {
            announce(0, EXPIRY_KEY + " applies (Better Spellcasting drops an armed on-hit spell whose swing is older than "
                    + Window.TICKS + " ticks)");
        }
        return null;
    }

    /** Whether the client sends its swing packet for a hit on an entity. */
    public static boolean sendHitSwing(boolean sendSwing) {
        // Only turns true into false; a false request passes through and is not counted.
        if (!swing || !sendSwing) return sendSwing;

        hitSwingsLeftOut++;
        if ((announced & 2) == 0) {
            announce(1, SWING_KEY + " applies (Better Spellcasting's client no longer sends a swing packet for entity hits)");
        }
        return false;
    }
}
