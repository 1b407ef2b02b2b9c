package bons.furious.patch.dummmmmmy_c49;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Decisions for Dummmmmmy's damage numbers:
 *
 * <ul>
 *   <li>{@code dummmmmmy_damage_number_send_first}: whether a damage number is sent at all for a
 *       hit, so its message is built only when it will be sent;
 *   <li>{@code dummmmmmy_inline_damage_type_fallback}: whether a damage number whose damage type
 *       has no registry key uses the true-damage colour instead of throwing.
 * </ul>
 */
public final class DamageNumberFixes {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** {@code dummmmmmy_damage_number_send_first}, default on. */
    public static volatile boolean sendFirst = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.dummmmmmyDamageNumberSendFirst", "true"));

    /** {@code dummmmmmy_inline_damage_type_fallback}, default on. */
    public static volatile boolean inlineFallback = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.dummmmmmyInlineDamageTypeFallback", "true"));

    /**
     * Each flag keeps its notice to its first occasion.
     */
    private static volatile boolean announcedSend;
    private static volatile boolean announcedInline;

    private DamageNumberFixes() {}

    /**
     * Whether a damage number should be sent for this hit, per Dummmmmmy's current damage-numbers
     * mode and the hit's source. {@code ALL_ENTITIES} always sends; {@code ALL_PLAYERS} and
     * {@code LOCAL_PLAYER} send only for hits caused by a server player; any other mode sends
     * nothing.
     */
    public static boolean damageSent(DamageSource source) {
        var mode = net.mehvahdjukaar.dummmmmmy.configs.CommonConfigs.DAMAGE_NUMBERS_MODE.get();
        if (mode == net.mehvahdjukaar.dummmmmmy.configs.CommonConfigs.Mode.ALL_ENTITIES) {
            return true;
        }
        if (mode == net.mehvahdjukaar.dummmmmmy.configs.CommonConfigs.Mode.ALL_PLAYERS
                || mode == net.mehvahdjukaar.dummmmmmy.configs.CommonConfigs.Mode.LOCAL_PLAYER) {
            // In the player modes a null source sends nothing; otherwise it sends only when
            // m_7639_() is a ServerPlayer.
            return source != null && source.m_7639_() instanceof ServerPlayer;
        }
        // The send-first notice is logged the first time a hit is not sent.
        announceSend();
        return false;
    }

    /**
     * Whether the damage number for this source should take the inline colour: true when the
     * source has a damage type whose holder carries no registry key.
     */
    public static boolean inlineType(DamageSource source) {
        // A null source, or a null m_269415_(), never takes the inline colour.
        if (source == null || source.m_269415_() == null) {
            return false;
        }
        // Only an empty m_203543_() result reaches the true return below.
        if (!source.m_269150_().m_203543_().isEmpty()) {
            // A registered type keeps its own colour.
            return false;
        }
        if (!announcedInline) {
            announcedInline = true;
            LOGGER.info("Bons and Furious: dummmmmmy_inline_damage_type_fallback applies (a damage "
                    + "number for an unregistered damage type uses the true-damage colour instead "
                    + "of throwing)");
        }
        return true;
    }

    private static void announceSend() {
        if (!announcedSend) {
            announcedSend = true;
            LOGGER.info("Bons and Furious: dummmmmmy_damage_number_send_first applies "
                    + "(MmmMmmMmmMmm builds a damage number message only when it is sent)");
        }
    }
}
