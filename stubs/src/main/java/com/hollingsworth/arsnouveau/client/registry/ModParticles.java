// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.client.registry.ModParticles, written from this mod's calls.
package com.hollingsworth.arsnouveau.client.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {
    /** The glow particle type. */
    public static final RegistryObject<ParticleType<?>> GLOW_TYPE = RegistryObject.standIn(null);
}
