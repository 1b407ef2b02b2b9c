// Stand-in for Torchmaster's net.xalcon.torchmaster.TorchmasterConfig, written from this mod's calls.
package net.xalcon.torchmaster;

import net.minecraftforge.common.ForgeConfigSpec;

public class TorchmasterConfig {
    public static final General GENERAL = new General();

    public static class General {
        /** The mega torch's blocking radius in blocks. */
        public final ForgeConfigSpec.IntValue megaTorchRadius = new ForgeConfigSpec.IntValue(64);
    }
}
