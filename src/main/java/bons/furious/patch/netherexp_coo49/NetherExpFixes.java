package bons.furious.patch.netherexp_coo49;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Two small NetherExp fixes.
 *
 * {@code netherexp_compass_tooltip_no_tag_write}: an untagged sanctum compass
 * hovered in the inventory no longer gets a tag written to it; the tooltip
 * reads from a throwaway empty tag instead. Tagged stacks are untouched.
 *
 * {@code netherexp_candle_effect_refresh_half}: a treacherous candle's
 * re-add of a level-0, non-ambient effect is skipped while the entity still
 * has such an instance with at least 100 ticks left.
 */
public final class NetherExpFixes {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** -Dbons_and_furious.netherexpCompassTooltipNoTagWrite=false disables it. */
    public static volatile boolean compassTag = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.netherexpCompassTooltipNoTagWrite", "true"));

    /** -Dbons_and_furious.netherexpCandleEffectRefreshHalf=false disables it. */
    public static volatile boolean candleRefresh = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.netherexpCandleEffectRefreshHalf", "true"));

    /**
     * Bit mask of fixes already logged: 1 is the compass fix and 2 is the candle fix.
     */
    private static volatile int announced;

    private NetherExpFixes() {
    }

    /** Returns the stack's tag, or an empty tag that is not attached to the
        stack when it has none. */
    public static CompoundTag readOnlyTag(ItemStack stack) {
        // An untagged stack returns null here; nothing is written back to the stack on either
        // path.
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            return tag;
        }
        // Runs on every untagged read but logs only the first time.
        announce(1, "netherexp_compass_tooltip_no_tag_write",
                "hovering an untagged sanctum compass no longer writes a tag to it");
        // Never attached to the stack.
        return new CompoundTag();
    }

    /** True when the offered level-0, non-ambient effect is already present
        as a level-0, non-ambient instance with at least 100 ticks remaining. */
    public static boolean stillFresh(LivingEntity entity, MobEffectInstance offered) {
        // Only level-0, non-ambient offers can be skipped; any other offer is always re-added.
        if (offered.m_19564_() != 0 || offered.m_19571_()) {
            return false;
        }
        MobEffectInstance present = entity.m_21124_(offered.m_19544_());
        // 100 ticks is 5 seconds at 20 ticks per second. With 99 ticks left this returns false and
        // the candle re-adds the effect; with 100 or more the re-add is skipped.
        if (present == null || present.m_19564_() != 0 || present.m_19571_()
                || present.m_19557_() < 100) {
            return false;
        }
        announce(2, "netherexp_candle_effect_refresh_half",
                "treacherous candles refresh Betrayed every 5 seconds instead of every tick");
        return true;
    }

    /**
     * Bits must be distinct powers of two. The |= happens under the class lock, so two fixes
     * logging at once don't overwrite each other's bit.
     */
    private static void announce(int bit, String key, String summary) {
        if ((announced & bit) == 0) {
            synchronized (NetherExpFixes.class) {
                if ((announced & bit) == 0) {
                    announced |= bit;
                    LOGGER.info("Bons and Furious: {}: {}", key, summary);
                }
            }
        }
    }
}
