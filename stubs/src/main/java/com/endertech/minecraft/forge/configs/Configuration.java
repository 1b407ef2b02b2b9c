// Stand-in for EnderTech's com.endertech.minecraft.forge.configs.Configuration, written from this mod's calls.
package com.endertech.minecraft.forge.configs;

public class Configuration {
}
