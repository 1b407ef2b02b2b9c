// Stand-in for Wither Reincarnated's com.alexander.witherreincarnated.capabilities.possessed.PossessedCapability, written from this mod's calls.
package com.alexander.witherreincarnated.capabilities.possessed;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public class PossessedCapability {
    public int possessionTime;
    public boolean wasPossessed;
    public int possessionCooldown;
    public int possessedFor;
    public LivingEntity possessedBy;
    public UUID possessedByUUID;
    public boolean worldLoaded;
}
