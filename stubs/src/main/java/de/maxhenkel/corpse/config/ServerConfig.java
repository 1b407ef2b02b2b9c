// Stand-in for Corpse's de.maxhenkel.corpse.config.ServerConfig, written from this mod's calls.
package de.maxhenkel.corpse.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ServerConfig {
    public final ForgeConfigSpec.IntValue maxDeathAge = new ForgeConfigSpec.IntValue(-1);
}
