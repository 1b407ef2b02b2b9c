package bons.furious.patch.arselemental_coo49;

import alexthw.ars_elemental.ConfigHandler;
import alexthw.ars_elemental.api.item.ISchoolFocus;

import com.hollingsworth.arsnouveau.api.spell.SpellSchools;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHealEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ars Elemental's 1.5 heal bonus is kept only while "Glyph Empowering" is on and the healed
 * entity is a player with an earth focus.
 */
public final class HealBoostFix {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * Any value other than "false", in any case, leaves the patch on. An unset property also
     * counts as on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.arselementalHealBoostFocusOnly", "true"));
    private static volatile boolean announced;

    private HealBoostFix() {
    }

    /**
     * False vetoes the bonus. The first veto announces the patch in the log, once.
     */
    public static boolean keepBonus(LivingHealEvent event) {
        // When the patch is off, the bonus is never vetoed.
        if (!enabled) {
            return true;
        }
        boolean boost = ConfigHandler.COMMON.EnableGlyphEmpowering.get()
                && event.getEntity() instanceof Player player
                && ISchoolFocus.hasFocus(player) == SpellSchools.ELEMENTAL_EARTH;
        // This unlocked read only saves taking the lock; announce() checks again under the lock,
        // so the line is logged once.
        if (!boost && !announced) {
            announce();
        }
        return boost;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: arselemental_heal_boost_focus_only: Ars Elemental's 1.5 heal bonus now needs glyph empowering and a player with an earth focus");
    }
}
