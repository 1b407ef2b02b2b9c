package bons.furious.patch.simplyswordsoverhaul_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

/**
 * Skips re-adding an effect the player already has with the same amplifier and flags and more than
 * {@link #RENEW_AT} ticks left.
 */
public final class SsoMoltenEdge {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.simplyswordsoverhaulMoltenEdgeBuffRefresh", "true"));

    /**
     * Remaining ticks at or below which the effect is added again.
     */
    public static final int RENEW_AT = 80;

    public static long skipped;

    private SsoMoltenEdge() {}

    public static boolean addEffect(Player player, MobEffectInstance effect, Operation<Boolean> old) {
        // A null effect goes straight to the original call.
        if (enabled && effect != null) {
            MobEffectInstance existing = player.m_21124_(effect.m_19544_());

            // Skips only when every compared property matches and more than RENEW_AT ticks remain.
            // With 81 ticks left the effect is skipped; with 80 it is added again. Returning false
            // reports that nothing was added.
            if (existing != null && existing.m_19564_() == effect.m_19564_() && existing.m_19557_() > RENEW_AT && existing.m_19571_() == effect.m_19571_() && existing.m_19572_() == effect.m_19572_() && existing.m_19575_() == effect.m_19575_()) {
                skipped++;
                return false;
            }
        }

        return old.call(player, effect);
    }
}
