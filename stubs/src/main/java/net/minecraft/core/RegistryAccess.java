// Stand-in for Minecraft's net.minecraft.core.RegistryAccess, written from this mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** registryOrThrow */
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);
}
