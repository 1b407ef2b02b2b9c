// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel, written from this mod's calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    /** chunkSource */
    private final ServerChunkCache f_8547_ = new ServerChunkCache();
    /** blockTicks */
    private final LevelTicks<Block> f_8553_ = new LevelTicks<>();
    /** fluidTicks */
    private final LevelTicks<Fluid> f_184047_ = new LevelTicks<>();
    /** entityManager */
    private final PersistentEntitySectionManager<Entity> f_143244_ = new PersistentEntitySectionManager<>();

    public ServerLevel() {
        super(false);
    }

    /** getChunkSource */
    @Override
    public ServerChunkCache m_7726_() {
        return f_8547_;
    }

    /** getSharedSpawnPos: the stand-in's spawn is the origin. */
    public BlockPos m_220360_() {
        return new BlockPos(0, 0, 0);
    }

    /** startTickingChunk: chunk ticking is not modelled here. */
    private void m_184102_(LevelChunk chunk) {
    }

    private MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server) {
        this();
        this.server = server;
    }

    /** getServer */
    @Override
    public MinecraftServer m_7654_() {
        // This is null for a level made without a server, unlike Minecraft, where every level has
        // its server.
        return server;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    private final java.util.List<ServerPlayer> players = new java.util.ArrayList<>();

    /** players */
    @Override
    public java.util.List<ServerPlayer> m_6907_() {
        return players;
    }

    /** getLevelData: the stand-in level keeps none. */
    public net.minecraft.world.level.storage.LevelData m_6106_() {
        return null;
    }

    /**
     * This getter is not tied to the entity manager here, unlike Minecraft, whose getter reads
     * that manager's entities.
     */
    private final net.minecraft.world.level.entity.LevelEntityGetter<Entity> entityGetter =
            new net.minecraft.world.level.entity.LevelEntityGetterAdapter<>(new net.minecraft.world.level.entity.EntityLookup<>());

    /** getEntities */
    public net.minecraft.world.level.entity.LevelEntityGetter<Entity> m_142646_() {
        return entityGetter;
    }
}
