// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
    /**
     * These are plain fields here, while Minecraft keeps the owner and sitting pose in synced
     * entity data.
     */
    private UUID ownerUUID;
    private boolean inSittingPose;

    /** getOwnerUUID */
    @Override
    public UUID m_21805_() {
        return ownerUUID;
    }

    /** setOwnerUUID */
    public void m_21816_(UUID uuid) {
        ownerUUID = uuid;
    }

    /** getOwner: the owner is looked up among the level's players. */
    @Override
    public LivingEntity m_269323_() {
        UUID uuid = m_21805_();
        return uuid == null || m_9236_() == null ? null : m_9236_().m_46003_(uuid);
    }

    /** isInSittingPose */
    public boolean m_21825_() {
        return inSittingPose;
    }

    /** setInSittingPose */
    public void m_21837_(boolean sitting) {
        inSittingPose = sitting;
    }
}
