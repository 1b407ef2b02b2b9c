// Stand-in for Minecraft's net.minecraft.world.level.Level, written from this mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    /** isClientSide */
    public final boolean f_46443_;

    protected Level() {
        this(false);
    }

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    /** getMinBuildHeight: the overworld's floor. */
    public int m_141937_() {
        return -64;
    }

    /** getMaxBuildHeight: the overworld's ceiling, exclusive. */
    public int m_151558_() {
        return 320;
    }

    /** getChunk(x, z): the stand-in keeps no chunks. */
    public LevelChunk m_6325_(int x, int z) {
        return null;
    }

    /** getEntities(EntityTypeTest, AABB, Predicate): the entities of the test's class in the box (none are kept here). */
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        return new ArrayList<>();
    }

    private final ResourceKey<Level> dimension = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    private final DimensionType dimensionType = new DimensionType(true);
    private final WorldBorder worldBorder = new WorldBorder();

    /** dimension: the stand-in's levels are all the overworld. */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** dimensionType */
    public DimensionType m_6042_() {
        return dimensionType;
    }

    /** getWorldBorder */
    public WorldBorder m_6857_() {
        return worldBorder;
    }

    /** getChunkSource: the stand-in keeps no chunk source. */
    public ChunkSource m_7726_() {
        return null;
    }

    /** tickBlockEntities: block entity ticking is not modelled here. */
    protected void m_46463_() {
    }

    /** getEntitiesOfClass: the entities of the class in the box (none are kept here). */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return new ArrayList<>();
    }
}
