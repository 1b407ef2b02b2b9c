// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer, written from this mod's calls.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
}
