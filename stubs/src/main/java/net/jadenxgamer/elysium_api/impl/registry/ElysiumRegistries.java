// Stand-in for Elysium API's net.jadenxgamer.elysium_api.impl.registry.ElysiumRegistries, written from this mod's calls.
package net.jadenxgamer.elysium_api.impl.registry;

import net.jadenxgamer.elysium_api.impl.sound_transformer.SoundTransformer;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ElysiumRegistries {
    public static final ResourceKey<Registry<SoundTransformer>> BLOCK_SOUND_TRANSFORMER =
            ResourceKey.m_135788_(new ResourceLocation("elysium_api", "block_sound_transformer"));
}
