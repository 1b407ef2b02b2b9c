package bons.furious.patch.bowenchants_coo49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * Keeps Draw Speed from changing the use duration of items that are
 * not bows or crossbows. Also applies Enhanced Power once per shot:
 * entities loaded from disk and arrows already flagged as applied get
 * none, and other projectiles get it only while their shooter is still
 * using the bow. Set system properties
 * bons_and_furious.bowenchantsDrawSpeedBowsOnly and
 * bons_and_furious.bowenchantsStrictEnhancedPower to false to disable.
 */
public final class BowFixes {

    private static final org.apache.logging.log4j.Logger LOGGER = org.apache.logging.log4j.LogManager.getLogger("Bons and Furious");

    public static volatile boolean drawSpeedEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.bowenchantsDrawSpeedBowsOnly", "true")); // on by default, false to disable at startup
    public static volatile boolean enhancedPowerEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.bowenchantsStrictEnhancedPower", "true")); // on by default, false to disable at startup

    static final String APPLIED = "bowenchants.enhanced_power_arrow_applied";
    /** Item use durations left alone, and joins denied Enhanced Power. */
    public static long keptDurations;
    public static long deniedJoins;

    private static volatile boolean announcedDraw;
    private static volatile boolean announcedPower;

    private BowFixes() {

    }
/**
     * @param itemStack the stack being used
     * @return whether to leave this stack's use duration alone
     */
    public static boolean drawSpeedOff(final ItemStack itemStack) {
        if (!drawSpeedEnabled || itemStack == null) return false;
        final UseAnim anim = itemStack.m_41780_();
        if (anim == UseAnim.BOW || anim == UseAnim.CROSSBOW) return false;
        keptDurations++;
        if (!announcedDraw) { // Log applied hack
            announcedDraw = true;
            LOGGER.info("Bons and Furious: bowenchants_draw_speed_bows_only applies (draw speed no longer shortens eating, drinking, blocking and other item uses)");
        }
        return true;
    }

    /**
     * @param enhancedPower the mod's counted enhanced power levels
     * @param bow the bow being fired
     * @param event fired when the entity joins the world
     * @return the enhanced power level to pass along
     */
    public static int enhancedPowerLevel(final int enhancedPower, final ItemStack bow, final EntityJoinLevelEvent event) {
        if (enhancedPower <= 0 || !enhancedPowerEnabled) return enhancedPower;
        final Entity entity = event.getEntity();
        final boolean denied;
        if (event.loadedFromDisk()) denied = true; // not a fresh shot
        else if (entity instanceof AbstractArrow) { // arrows carry a flag once already applied
            final net.minecraft.nbt.CompoundTag nbt = entity.getPersistentData();
            denied = nbt.m_128471_(APPLIED);
        }
        else { // other projectiles: only while the shooter is still using this bow
            final Projectile projectile = entity instanceof Projectile ? (Projectile) entity : null;
            final net.minecraft.world.entity.Entity shooter = projectile != null ? projectile.m_19749_() : null;
            denied = !(shooter instanceof LivingEntity living && living.m_6117_() && living.m_21211_() == bow);
        }
        if (!denied) return enhancedPower;
        deniedJoins++;
        if (!announcedPower) { // Log applied hack
            announcedPower = true;
            LOGGER.info("Bons and Furious: bowenchants_strict_enhanced_power applies (Enhanced Power is applied once per shot, and only to what the bow fires)");
        }
        return 0;
    }

}
