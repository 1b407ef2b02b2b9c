// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    /** getOwnerUUID */
    UUID m_21805_();

    /** getOwner */
    LivingEntity m_269323_();
}
