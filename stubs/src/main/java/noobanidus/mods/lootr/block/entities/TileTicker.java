// Stand-in for Lootr's noobanidus.mods.lootr.block.entities.TileTicker, written from this mod's calls.
package noobanidus.mods.lootr.block.entities;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;

public class TileTicker {
    /** Ticks the waiting chests (the chests' own work is not modelled here). */
    public static void serverTick(TickEvent.ServerTickEvent event) {
    }

    public static class Entry {
        private final ResourceKey<Level> dimension;
        private final BlockPos position;
        private final Set<ChunkPos> chunkPositions;

        public Entry(ResourceKey<Level> dimension, BlockPos position, Set<ChunkPos> chunkPositions) {
            this.dimension = dimension;
            this.position = position;
            this.chunkPositions = chunkPositions;
        }

        public ResourceKey<Level> getDimension() {
            return dimension;
        }

        public BlockPos getPosition() {
            return position;
        }

        public Set<ChunkPos> getChunkPositions() {
            return chunkPositions;
        }

        /** Ticks since the entry was added (the server's clock is not modelled here). */
        public long age(MinecraftServer server) {
            return 0L;
        }
    }
}
