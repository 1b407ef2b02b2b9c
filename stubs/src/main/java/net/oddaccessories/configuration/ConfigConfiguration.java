// Stand-in for Odd Accessories' net.oddaccessories.configuration.ConfigConfiguration, written from this mod's calls.
package net.oddaccessories.configuration;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public class ConfigConfiguration {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /** The ids of the curios switched off. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DISABLEDCURIOS =
            BUILDER.defineList("disabledCurios", List.of(), id -> id instanceof String);

    public static final ForgeConfigSpec SPEC = new ForgeConfigSpec();
}
