/*
 * Checks that SpawnAreaPreload.prepare puts a ticket on every chunk in a square around the
 * overworld spawn before it loads any of them, then loads exactly those chunks in the same order.
 * The size of the square comes from the spawn radius, the world border and the game mode.
 * TestLevel records tickets and loads, and its chunk cache fails the test if a ticket arrives
 * after a load. server() wraps that level with a fixed radius and mode. chunks() runs one
 * preparation and returns how many chunks were loaded.
 */
package bons.furious.patch.vanilla_spawn_preload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.WorldData;
import org.junit.jupiter.api.Test;

class SpawnAreaPreloadTest {
    /** A level whose spawn is the origin, with the given border distance; it records tickets and loads. */
    static final class TestLevel extends ServerLevel {
        /**
         * Both lists keep arrival order, so comparing them with assertEquals checks the same
         * chunks in the same sequence, not just the same set.
         */
        final List<ChunkPos> tickets = new ArrayList<>();
        final List<ChunkPos> loads = new ArrayList<>();
        /**
         * Returned by the world border override for every x and z, so the border distance is the
         * same everywhere.
         */
        final double border;
        final ServerChunkCache chunks = new ServerChunkCache() {
            @Override
            public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
                // Once a load has happened, any later ticket fails here; this is what enforces
                // "all tickets first".
                assertTrue(loads.isEmpty(), "every ticket comes before the first load");
                tickets.add(pos);
            }
        };

        TestLevel(double border) {
            this.border = border;
        }

        @Override
        public ServerChunkCache m_7726_() {
            return chunks;
        }

        @Override
        public BlockPos m_220360_() {
            // Spawn block x 0, z 0 lies in chunk 0,0, so the square is centred on chunk
            // coordinates 0 with floor division putting one more chunk on the negative side.
            return new BlockPos(0, 64, 0);
        }

        @Override
        public WorldBorder m_6857_() {
            return new WorldBorder() {
                @Override
                public double m_61941_(double x, double z) {
                    return border;
                }
            };
        }

        @Override
        public LevelChunk m_6325_(int x, int z) {
            loads.add(new ChunkPos(x, z));
            // An empty chunk is enough, since the tests only count and compare positions.
            return new LevelChunk(new ChunkPos(x, z));
        }
    }

    static MinecraftServer server(TestLevel level, int spawnRadius, GameType mode) {
        return new MinecraftServer() {
            @Override
            public ServerLevel m_129783_() {
                return level;
            }

            @Override
            public WorldData m_129910_() {
                return () -> mode;
            }

            @Override
            public int m_129803_(ServerLevel asked) {
                return spawnRadius;
            }
        };
    }

    /**
     * Also asserts that the tickets match the loads, so every radius case in the tests checks the
     * ordering as well.
     */
    static int chunks(int spawnRadius, double border, GameType mode) {
        TestLevel level = new TestLevel(border);
        SpawnAreaPreload.prepare(server(level, spawnRadius, mode));
        assertEquals(level.tickets, level.loads);
        return level.loads.size();
    }

    @Test
    void spawnChunksAreTicketedThenLoadedAndTheTickTimeKeptCurrent() throws Exception {
        TestLevel level = new TestLevel(1000);
        MinecraftServer server = server(level, 10, GameType.SURVIVAL);
        long before = Util.m_137550_();

        SpawnAreaPreload.prepare(server);

        // Radius 10 + 33 blocks around the origin: chunks -3..2 on both axes.
        assertEquals(36, level.loads.size());
        assertTrue(level.loads.contains(new ChunkPos(-3, -3)) && level.loads.contains(new ChunkPos(2, 2)));
        assertEquals(level.tickets, level.loads);
        // The private field is read by reflection; the test expects prepare to leave it at a time
        // no earlier than the clock read before the call.
        Field next = MinecraftServer.class.getDeclaredField("f_129726_");
        next.setAccessible(true);
        assertTrue(next.getLong(server) >= before);
    }

    /**
     * Each case adds 33 to the effective radius in blocks and converts to chunks by floor division
     * by 16. For example, a border of 1 gives 1 + 33 = 34, which spans chunks -3..2, a 6 by 6
     * square of 36; adventure mode's 0 + 33 gives the same square.
     */
    @Test
    void theRadiusFollowsTheSpawnSearch() {
        // The border caps the configured radius (15 + 33 reaches chunk 3).
        assertEquals(49, chunks(20, 15, GameType.SURVIVAL));
        // A border at one block or less makes the radius 1.
        assertEquals(36, chunks(20, 1, GameType.SURVIVAL));
        // Adventure mode spawns on the point itself.
        assertEquals(36, chunks(20, 1000, GameType.ADVENTURE));
        // With a far border in survival the configured 20 applies: 20 + 33 = 53 spans chunks
        // -4..3, so 8 by 8 = 64.
        assertEquals(64, chunks(20, 1000, GameType.SURVIVAL));
        // Beyond 64 blocks the preparation stops at 64 (97 blocks: chunks -7..6).
        assertEquals(196, chunks(500, 1000, GameType.SURVIVAL));
    }

    @Test
    void aServerWithoutOverworldIsLeftAlone() {
        // A server with no overworld must make prepare return without failing; the test passes as
        // long as nothing is thrown.
        SpawnAreaPreload.prepare(server(null, 10, GameType.SURVIVAL));
    }
}
