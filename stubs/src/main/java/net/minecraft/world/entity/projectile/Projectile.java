// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
    private Entity owner;

    /** getOwner */
    public Entity m_19749_() {
        return owner;
    }

    /** setOwner */
    public void m_5602_(Entity owner) {
        this.owner = owner;
    }
}
