// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine, written from this mod's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * setLevel keeps nothing, unlike Minecraft, which stores the level and clears its particles.
 */
public class ParticleEngine {
    /** setLevel: particles are engine work, not modelled here. */
    public void m_107342_(ClientLevel level) {
    }
}
