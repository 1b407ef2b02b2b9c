// Stand-in for Forge's net.minecraftforge.event.entity.player.AttackEntityEvent, written from this mod's calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class AttackEntityEvent extends PlayerEvent {
    /**
     * No target here, unlike Forge's getTarget.
     */
    public AttackEntityEvent(Player player) {
        super(player);
    }
}
