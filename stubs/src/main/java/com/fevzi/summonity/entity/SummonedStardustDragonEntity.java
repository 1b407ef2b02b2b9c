// Stand-in for Summonity's com.fevzi.summonity.entity.SummonedStardustDragonEntity, written from this mod's calls.
package com.fevzi.summonity.entity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

public class SummonedStardustDragonEntity {
    /** The dragon's body parts in the level; the stand-in spawns none. */
    public List<?> getDragonParts(ServerLevel level) {
        return List.of();
    }
}
