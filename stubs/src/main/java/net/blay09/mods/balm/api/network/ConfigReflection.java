// Stand-in for Balm's net.blay09.mods.balm.api.network.ConfigReflection, written from this mod's calls.
package net.blay09.mods.balm.api.network;

import net.minecraft.resources.ResourceLocation;

public class ConfigReflection {
    /** The config's identifier, made from its class name. */
    public static ResourceLocation getIdentifier(Class<?> clazz) {
        return new ResourceLocation("balm", clazz.getSimpleName().toLowerCase(java.util.Locale.ROOT));
    }
}
