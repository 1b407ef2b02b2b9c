// Stand-in for Legendary Monsters' net.miauczel.legendary_monsters.LegendaryMonsters, written from this mod's calls.
package net.miauczel.legendary_monsters;

import net.minecraftforge.network.simple.SimpleChannel;

public class LegendaryMonsters {
    /** The mod's network channel. */
    public static final SimpleChannel NETWORKWRAPPER = new SimpleChannel();
}
