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
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level extends CapabilityProvider<Level> implements LevelAccessor {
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
        // Fixed at -64 for every level here, while Minecraft reads the floor from the level's
        // dimension type, which gives 0 in the Nether.
        return -64;
    }

    /** getMaxBuildHeight: the overworld's ceiling, exclusive. */
    public int m_151558_() {
        // Also fixed, while Minecraft's ceiling is the floor plus the dimension type's height,
        // which gives 256 in the Nether.
        return 320;
    }

    /** getChunk(x, z): the full chunk from the chunk source, none without a source. */
    public LevelChunk m_6325_(int x, int z) {
        ChunkSource source = m_7726_();
        // With m_7726_ null in this stub, the answer is null unless a subclass gives a source,
        // while Minecraft's levels always have one.
        return source == null ? null : (LevelChunk) source.m_7587_(x, z, ChunkStatus.f_62326_, true);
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

    /** getBlockState: the stand-in level keeps no blocks, so every position reads as air. */
    public BlockState m_8055_(BlockPos pos) {
        return Blocks.f_50016_.m_49966_();
    }

    /** isDebug */
    public boolean m_46659_() {
        return false;
    }

    /** isOutsideBuildHeight */
    public boolean m_151562_(int y) {
        return y < m_141937_() || y >= m_151558_();
    }

    /** getSectionIndex */
    public int m_151564_(int y) {
        return (y >> 4) - (m_141937_() >> 4);
    }

    /** setBlock: the stand-in keeps no blocks, so nothing is set. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return false;
    }

    /**
     * Drops every push and pop, so nothing is recorded, while Minecraft's level returns the
     * profiler from the supplier it was built with.
     */
    private final ProfilerFiller profiler = new ProfilerFiller() {
        @Override
        public void m_6180_(String name) {
        }

        @Override
        public void m_7238_() {
        }
    };

    /** getProfiler */
    public ProfilerFiller m_46473_() {
        return profiler;
    }

    /** getEntitiesOfClass: the entities of the class in the box (none are kept here). */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return new ArrayList<>();
    }

    /** getServer: a level of its own has none. */
    public MinecraftServer m_7654_() {
        return null;
    }

    /**
     * Each level here owns its own empty manager, while Minecraft's server level returns the
     * server's shared manager.
     */
    private final RecipeManager recipeManager = new RecipeManager();

    /** getRecipeManager */
    public RecipeManager m_7465_() {
        return recipeManager;
    }

    /** getGameTime: the stand-in level does not tick. */
    public long m_46467_() {
        return 0L;
    }

    /** players: the stand-in level keeps no players. */
    public List<? extends net.minecraft.world.entity.player.Player> m_6907_() {
        return new ArrayList<>();
    }

    /** getPlayerByUUID */
    public net.minecraft.world.entity.player.Player m_46003_(java.util.UUID uuid) {
        for (net.minecraft.world.entity.player.Player player : m_6907_()) {
            if (uuid.equals(player.m_20148_())) return player;
        }
        return null;
    }

    /** getEntitiesOfClass: the entities of the class in the box (none are kept here). */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return new ArrayList<>();
    }

    /** getNearestEntity: the closest of the entities that pass the conditions. */
    public <T extends net.minecraft.world.entity.LivingEntity> T m_45982_(List<? extends T> entities,

            net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, net.minecraft.world.entity.LivingEntity source,

            double x, double y, double z) {
        T nearest = null;
        double best = -1.0;
        for (T e : entities) {
            if (!conditions.m_26885_(source, e)) continue;
            double dx = e.m_20185_() - x, dy = e.m_20188_() - y, dz = e.m_20189_() - z;
            double d = dx * dx + dy * dy + dz * dz;
            if (best == -1.0 || d < best) {
                best = d;
                nearest = e;
            }
        }
        return nearest;
    }

    /** getHeight: the stand-in level has no blocks, so every column's surface is the bottom. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return m_141937_();
    }

    /** getEntities(Entity, AABB): the entities in the box other than the one given (none are kept here). */
    public List<Entity> m_45933_(Entity except, AABB box) {
        return new ArrayList<>();
    }

    /** random */
    public final net.minecraft.util.RandomSource f_46441_ = net.minecraft.util.RandomSource.m_216335_(0L);

    /** getBiome: the stand-in level has no biomes, so none. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> m_204166_(BlockPos pos) {
        return null;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** getPartEntities (Forge): the stand-in level keeps no part entities. */
    public java.util.Collection<net.minecraftforge.entity.PartEntity<?>> getPartEntities() {
        return new ArrayList<>();
    }

    /** getSignal: the stand-in world has no redstone, so no signal. */
    public int m_277185_(BlockPos pos, net.minecraft.core.Direction direction) {
        return 0;
    }

    /** getEntities(Entity, AABB, Predicate): the entities in the box other than the one given that pass (none are kept here). */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return new ArrayList<>();
    }

    /** getMinSection */
    public int m_151560_() {
        return m_141937_() >> 4;
    }

    /** isEmptyBlock: whether the block there is air */
    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }
}
