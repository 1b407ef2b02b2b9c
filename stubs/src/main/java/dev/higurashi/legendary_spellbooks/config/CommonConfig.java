// Stand-in for Legendary Spellbooks' dev.higurashi.legendary_spellbooks.config.CommonConfig, written from this mod's calls.
package dev.higurashi.legendary_spellbooks.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class CommonConfig {
    public static final ForgeConfigSpec.DoubleValue ANNIHILATION_FIRE_BONUS = new ForgeConfigSpec.DoubleValue(0.0);
    public static final ForgeConfigSpec.DoubleValue ANNIHILATION_ENDER_BONUS = new ForgeConfigSpec.DoubleValue(0.0);
}
