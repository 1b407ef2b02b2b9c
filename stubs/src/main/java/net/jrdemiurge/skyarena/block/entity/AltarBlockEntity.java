// Stand-in for Sky Arena's net.jrdemiurge.skyarena.block.entity.AltarBlockEntity, written from this mod's calls.
package net.jrdemiurge.skyarena.block.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public class AltarBlockEntity extends BlockEntity {
    /** The altar each player is fighting at. */
    private static final Map<Player, BlockPos> activeAltarBlocks = new HashMap<>();
    /** When each player was last sent an altar message. */
    private static final Map<Player, Long> playerMessageTimestamps = new HashMap<>();

    /**
     * Nothing here assigns these, so the getters always give 0, 0 and false, whatever the altar is
     * set to in Sky Arena.
     */
    private int mobSpawnRadius;
    private int spawnDistanceFromPlayer;
    private boolean allowWaterAndAirSpawn;

    public AltarBlockEntity(BlockPos pos) {
        super(pos);
    }

    public boolean isAllowWaterAndAirSpawn() {
        return allowWaterAndAirSpawn;
    }

    public int getMobSpawnRadius() {
        return mobSpawnRadius;
    }

    public int getSpawnDistanceFromPlayer() {
        return spawnDistanceFromPlayer;
    }
}
