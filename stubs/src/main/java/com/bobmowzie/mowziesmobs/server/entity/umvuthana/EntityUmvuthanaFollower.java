// Stand-in for Mowzie's Mobs' com.bobmowzie.mowziesmobs.server.entity.umvuthana.EntityUmvuthanaFollower, written from this mod's calls.
package com.bobmowzie.mowziesmobs.server.entity.umvuthana;

import java.util.Optional;
import java.util.UUID;

import com.bobmowzie.mowziesmobs.server.entity.MowzieEntity;

public abstract class EntityUmvuthanaFollower extends MowzieEntity {
    private Optional<UUID> leaderUUID = Optional.empty();

    /** The UUID of the leader the follower belongs to, if any. */
    public Optional<UUID> getLeaderUUID() {
        return leaderUUID;
    }
}
