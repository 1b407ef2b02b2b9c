package bons.furious.patch.iceandfire_dens_c49;

import com.github.alexthe666.iceandfire.world.gen.WorldGenDragonCave;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The recorded effects of one den: the cave's written cells with their
 * update flags, its chests with their loot tables and seeds, and the dragon.
 * Only the commit depends on the piece's box, so one recording serves every
 * chunk of the same den; a small cache keeps recent recordings.
 */
final class DenResult {

    /** How many recorded dens are kept. */
    private static final int CACHED = 4;

    private static final Object LOCK = new Object();

    /**
     * Access-ordered map: each get moves its entry to the end, and once more than CACHED are held
     * the least recently used is dropped. It is not thread-safe, so every access holds LOCK.
     */
    private static final Map<Key, DenResult> CACHE = new LinkedHashMap<>(8, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, DenResult> eldest) {
            return size() > CACHED;
        }
    };

    /**
     * Record equality over all four fields lets every chunk of the same den share one recording.
     */
    record Key(ResourceKey<Level> dimension, DenKind kind, long seed, long origin) {
    }

    /** Written cells as parallel arrays. */
    final long[] positions;
    final BlockState[] states;
    final byte[] flags;
    final Long2ObjectMap<DenLevel.Chest> chests;
    final List<Entity> entities;

    /** Each chunk's cells as indices into {@link #positions}, built once. */
    final Long2ObjectMap<int[]> byChunk = new Long2ObjectOpenHashMap<>();

    /**
     * Flattens the recording into arrays; index order follows the map's iteration, which also sets
     * the write order within a chunk.
     */
    private DenResult(DenLevel recorded) {
        var size = recorded.states.size();
        positions = new long[size];
        states = new BlockState[size];
        flags = new byte[size];

        var grouped = new Long2ObjectOpenHashMap<IntArrayList>();
        var index = 0;
        for (var entry : recorded.states.long2ObjectEntrySet()) {
            var position = entry.getLongKey();
            positions[index] = position;
            states[index] = entry.getValue();
            flags[index] = recorded.flags.get(position);

            // Each coordinate shifted right by 4 is its chunk coordinate; the shift rounds down,
            // so -1 falls in chunk -1 and 16 in chunk 1.
            var chunk = ChunkPos.m_45589_(BlockPos.m_121983_(position) >> 4, BlockPos.m_122015_(position) >> 4);
            grouped.computeIfAbsent(chunk, ignored -> new IntArrayList()).add(index);
            index++;
        }
        for (var entry : grouped.long2ObjectEntrySet()) {
            byChunk.put(entry.getLongKey(), entry.getValue().toIntArray());
        }

        // The chest map and entity list are copied, so later changes to the recording do not reach
        // the cache.
        chests = new Long2ObjectOpenHashMap<>(recorded.chests);
        entities = new ArrayList<>(recorded.entities);
    }

    static DenResult get(DenPiece piece, WorldGenLevel world, ChunkGenerator generator) {
        // Built from the piece alone, so the same den reached from any chunk hits one entry.
        var key = new Key(world.m_6018_().m_46472_(), piece.kind, piece.seed, piece.origin.m_121878_());
        // Computing under the lock records a den only once while cached, but blocks all other dens
        // meanwhile. A throwing compute caches nothing, so the next chunk tries again.
        synchronized (LOCK) {
            var result = CACHE.get(key);
            if (result == null) {
                result = compute(piece.kind, piece.seed, piece.origin, world, generator);
                CACHE.put(key, result);
            }
            return result;
        }
    }

    static void clearCache() {
        synchronized (LOCK) {
            CACHE.clear();
        }
    }

    static DenResult compute(DenKind kind, long seed, BlockPos origin, WorldGenLevel world, ChunkGenerator generator) {
        var recorded = DenLevel.over(world);
        // The den is fixed by the seed: the draws below must keep this order, since each shifts
        // every later one.
        var random = new LegacyRandomSource(seed);

        var feature = (WorldGenDragonCave) kind.feature();
        var male = random.m_188499_();
        random.m_188503_(30);
        var age = 75 + random.m_188503_(50);
        // An age of 100 gives a radius of 20 before the added draw.
        var radius = (int) (age * 0.2F) + random.m_188503_(4);
        synchronized (feature) {
            // The feature instance is shared, so its state is set and used under its lock.
            feature.isMale = male;
            // Writes go to the view, so nothing reaches the world here.
            feature.generateCave(recorded.view, radius, 3, origin, random);
        }
        // Drawn after the cave, so these values depend on how many draws the carver used.
        var variant = random.m_188503_(4);
        var yaw = random.m_188501_() * 360.0F;

        // Added through the view, so the dragon lands in the entity list, centred on the origin
        // block.
        recorded.view.m_7967_(Dens.dragons.make(kind, world.m_6018_(),
                male, age, variant,
                origin.m_123341_() + 0.5, origin.m_123342_() + 0.5, origin.m_123343_() + 0.5,
                yaw, origin));

        return new DenResult(recorded);
    }

    /**
     * Commits the part of the den inside the box: cells that hold a
     * block-entity block or an unbreakable block are kept, written chests get
     * their recorded loot table and seed, and entities inside the box are added.
     */
    @SuppressWarnings("deprecation")
    void commit(WorldGenLevel world, BoundingBox box) {
        // Only the one chunk taken from the box's corner is looked up, so a box spanning several
        // chunks commits only that chunk's cells.
        var chunkIndices = byChunk.get(ChunkPos.m_45589_(box.m_162395_() >> 4, box.m_162398_() >> 4));
        var cursor = new BlockPos.MutableBlockPos();

        if (chunkIndices != null) {
            for (var i : chunkIndices) {
                var packed = positions[i];
                cursor.m_122178_(BlockPos.m_121983_(packed), BlockPos.m_122008_(packed), BlockPos.m_122015_(packed));
                // Cells of this chunk that lie outside the box are skipped.
                if (!box.m_71051_(cursor)) {
                    continue;
                }

                var current = world.m_8055_(cursor);
                if (current.m_60734_() instanceof BaseEntityBlock
                        || current.m_60800_(world, cursor) < 0) {
                    continue;
                }
                world.m_7731_(cursor, states[i], flags[i]);

                var chest = chests.get(packed);
                // The table is reapplied only while the cell still holds a chest and the world
                // made a randomizable container there.
                if (chest != null && states[i].m_60734_() instanceof ChestBlock
                        && chest.table() != null
                        && world.m_7702_(cursor) instanceof RandomizableContainerBlockEntity container) {
                    container.m_59626_(chest.table(), chest.seed());
                }
            }
        }

        // Each entity is added by the chunk whose box holds its block position; one outside every
        // box is never added.
        for (var entity : entities) {
            if (box.m_71051_(entity.m_20183_())) {
                world.m_7967_(entity);
            }
        }
    }

    /** Every written cell's position. */
    long[] positions() {
        // Returns the internal array itself; callers must not change it.
        return positions;
    }

    /** The loot table a chest would carry at this position. */
    ResourceLocation tableAt(long position) {
        // Null when no chest, or no table, was recorded at the position.
        var chest = chests.get(position);
        return chest == null ? null : chest.table();
    }
}
