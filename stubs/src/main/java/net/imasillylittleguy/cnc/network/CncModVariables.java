// Stand-in for Critters n' Crawlers' net.imasillylittleguy.cnc.network.CncModVariables, written from this mod's calls.
package net.imasillylittleguy.cnc.network;

import net.minecraftforge.common.capabilities.Capability;

public class CncModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>("CncModVariables.PLAYER_VARIABLES_CAPABILITY");

    public static class PlayerVariables {
    }
}
