// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource, written from this mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity causing;

    public DamageSource(Entity causing) {
        this.causing = causing;
    }

    /** getEntity */
    public Entity m_7639_() {
        return causing;
    }
}
