// Stand-in for Minecraft's net.minecraft.world.entity.player.Player, written from this mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    /** getFireImmuneTicks: a player's fire timer idles at -20. */
    @Override
    protected int m_6101_() {
        return 20;
    }

    /** isSpectator: the stand-in player is not in spectator mode. */
    public boolean m_5833_() {
        return false;
    }

    /** isLocalPlayer */
    public boolean m_7578_() {
        return false;
    }

    /** isCreative: game modes are not modelled here. */
    public boolean m_7500_() {
        return false;
    }

    /** getAttackStrengthScale: attack cooldowns are not modelled here, so every swing is fully charged. */
    public float m_36403_(float adjustTicks) {
        return 1.0F;
    }

    private final Inventory inventory = new Inventory(this);

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }
}
