// Stand-in for Minecraft's net.minecraft.world.entity.player.Player, written from this mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    /** getFireImmuneTicks: a player's fire timer idles at -20. */
    @Override
    protected int m_6101_() {
        return 20;
    }

    /** isSpectator: the game mode lives in the player's subclasses; a plain player is none. */
    public boolean m_5833_() {
        return false;
    }
}
