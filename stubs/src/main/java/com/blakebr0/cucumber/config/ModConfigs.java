// Stand-in for Cucumber's com.blakebr0.cucumber.config.ModConfigs, written from this mod's calls.
package com.blakebr0.cucumber.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfigs {
    /**
     * Fixed at true in this stub, unlike Cucumber, where the config file sets it.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_TAG_TOOLTIPS = new ForgeConfigSpec.BooleanValue(true);
}
