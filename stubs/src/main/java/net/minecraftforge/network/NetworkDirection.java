// Stand-in for Forge's net.minecraftforge.network.NetworkDirection, written from this mod's calls.
package net.minecraftforge.network;

public enum NetworkDirection {
    /**
     * Only PLAY_TO_CLIENT; Forge also has PLAY_TO_SERVER and login directions.
     */
    PLAY_TO_CLIENT
}
