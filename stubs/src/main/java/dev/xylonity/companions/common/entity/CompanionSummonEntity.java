// Stand-in for Companions' dev.xylonity.companions.common.entity.CompanionSummonEntity, written from this mod's calls.
package dev.xylonity.companions.common.entity;

import java.util.UUID;

import net.minecraft.world.entity.TamableAnimal;

public abstract class CompanionSummonEntity extends TamableAnimal {
    private UUID secondOwnerUUID;

    public UUID getSecondOwnerUUID() {
        return secondOwnerUUID;
    }
}
