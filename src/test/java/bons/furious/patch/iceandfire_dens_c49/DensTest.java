/*
 * Tests the dragon den feature. DenRegistration adds the structure and piece types only when the
 * loading mod list includes iceandfire, and Dens.stockCave steps aside once packAdded is set.
 * DenStructure accepts chunks by chance and by distance from spawn, and DenPiece bounds its box
 * and round-trips through a tag. DenResult generates a den once per piece and then writes it one
 * bounding box at a time. Tests that replace static hooks (the mod list, FIRE_DRAGON_CAVE,
 * Dens.dragons) restore them in finally so later tests see the defaults.
 */
package bons.furious.patch.iceandfire_dens_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.iceandfire.world.IafWorldRegistry;
import com.github.alexthe666.iceandfire.world.gen.WorldGenDragonCave;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

class DensTest {
    /**
     * The -64 and 320 these two methods return are the values the caveBox checks below are traced
     * against.
     */
    static final LevelHeightAccessor HEIGHTS = new LevelHeightAccessor() {
        public int m_141937_() { return -64; }
        public int m_151558_() { return 320; }
    };

    /** The world a den is committed to: blocks, a chest entity where a chest stands, the entities added. */
    static final class World implements WorldGenLevel {
        final ServerLevel level = new ServerLevel();
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final List<Entity> added = new ArrayList<>();

        public ServerLevel m_6018_() { return level; }
        public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, DenLevel.UNWRITTEN); }
        public boolean m_7731_(BlockPos pos, BlockState state, int flags) { blocks.put(pos.m_7949_(), state); return true; }
        /**
         * This always returns null, so the chest entity the cave code writes to has to come from
         * the view it is handed.
         */
        public BlockEntity m_7702_(BlockPos pos) { return null; }
        public boolean m_7967_(Entity entity) { return added.add(entity); }
        public boolean m_5776_() { return false; }
    }

    @Test
    void registrationAddsBothTypesOnlyWithIceAndFire() {
        MappedRegistry<Object> types = new MappedRegistry<>(null), pieces = new MappedRegistry<>(null);
        ResourceLocation id = new ResourceLocation("bons_and_furious", "iaf_dragon_den");
        try {
            // With only minecraft loaded, register adds nothing under the den id.
            LoadingModList.standIn(List.of("minecraft"));
            DenRegistration.register(new RegisterEvent(Registries.f_256938_, types));
            assertNull(types.m_7745_(id));

            LoadingModList.standIn(List.of("minecraft", "iceandfire"));
            // Dens.reset runs before the second attempt, so state left from the first call cannot
            // block registration.
            Dens.reset();
            DenRegistration.register(new RegisterEvent(Registries.f_256938_, types));
            DenRegistration.register(new RegisterEvent(Registries.f_256786_, pieces));
            // Both registries now hold their type under the same den id.
            assertSame(DenStructure.TYPE, types.m_7745_(id));
            assertSame(DenPiece.TYPE, pieces.m_7745_(id));

            assertNotNull(DenRegistration.class.getResource("/" + DenRegistration.PACK + "/pack.mcmeta"), "the pack ships");
        } finally {
            // Clears the registered flags, the mod list and Dens state so later tests start from
            // nothing registered.
            Dens.structureTypeRegistered = Dens.pieceTypeRegistered = false;
            LoadingModList.standIn(null);
            Dens.reset();
        }
    }

    @Test
    void stockCavesStandAsideOnceThePackIsAdded() {
        int[] placed = new int[1];
        // stock counts placements. Once packAdded is true, stockCave returns false without calling
        // it, so placed stays at 1.
        Operation<Boolean> stock = args -> ++placed[0] > 0;
        assertTrue(Dens.stockCave(new FeaturePlaceContext<>(), stock));
        Dens.packAdded = true;
        try {
            assertFalse(Dens.stockCave(new FeaturePlaceContext<>(), stock));
            assertEquals(1, placed[0]);
        } finally {
            Dens.packAdded = false;
        }
    }

    @Test
    void chunksRollTheirChanceAndKeepAwayFromSpawn() {
        int accepted = 0;
        // Over x from 0 to 1599 with seed 7, 2304 accepts every chunk, while 9216 must accept
        // between 300 and 500 of them.
        for (int x = 0; x < 1600; x++) {
            assertTrue(DenStructure.chanceAccepts(7L, x, 1, 2304));
            if (DenStructure.chanceAccepts(7L, x, 1, 9216)) accepted++;
        }
        assertTrue(accepted > 300 && accepted < 500, accepted + " of 1600 at a quarter");
        // (30, 40) is exactly 50 from the origin and passes, so the comparison includes equality;
        // (30, 39) falls short and fails.
        assertTrue(DenStructure.farEnough(0, 0, 30, 40, 50.0), "exactly the distance");
        assertFalse(DenStructure.farEnough(0, 0, 30, 39, 50.0));
    }

    @Test
    void piecesKeepTheirBoxInsideTheWorldAndSurviveASave() {
        // Around the origin with 20 the box reports -39, -21 and 21. At y -60 the same lower bound
        // would be -81 and is raised to -64, the value HEIGHTS returns from m_141937_.
        BoundingBox box = DenPiece.caveBox(new BlockPos(0, 0, 0), 20, HEIGHTS);
        assertEquals(-39, box.m_162395_());
        assertEquals(-21, box.m_162396_());
        assertEquals(21, box.m_162400_());
        assertEquals(-64, DenPiece.caveBox(new BlockPos(0, -60, 0), 20, HEIGHTS).m_162396_());

        CompoundTag tag = new CompoundTag();
        // Saved with m_183620_ and read back through TYPE.m_214042_, the piece keeps its kind,
        // seed and origin.
        new DenPiece(DenKind.ICE_CAVE, 5L, new BlockPos(1, -2, 3), box).m_183620_(new StructurePieceSerializationContext(), tag);
        DenPiece loaded = (DenPiece) DenPiece.TYPE.m_214042_(tag);
        assertEquals(DenKind.ICE_CAVE, loaded.kind);
        assertEquals(5L, loaded.seed);
        assertEquals(new BlockPos(1, -2, 3), loaded.origin);
        // An unknown Kind string makes loading throw IllegalArgumentException, while DenKind.read
        // reports it as an error result instead of throwing.
        tag.m_128359_("Kind", "sea_cave");
        assertThrows(IllegalArgumentException.class, () -> DenPiece.TYPE.m_214042_(tag));
        assertTrue(DenKind.read("sea_cave").error().isPresent());
    }

    @Test
    void aDenIsRecordedOnceAndCommittedChunkByChunk() {
        Block stone = new Block();
        ResourceLocation table = new ResourceLocation("iceandfire", "chest/fire_dragon_cave");
        int[] carved = new int[1];
        // The cave code records one carve and writes stone at x 2 and at x 20, on either side of
        // the first chunk box, plus a chest at (3, 10, 3) with a loot table.
        IafWorldRegistry.FIRE_DRAGON_CAVE = RegistryObject.standIn(new WorldGenDragonCave() {
            @Override
            public void generateCave(LevelAccessor world, int radius, int amount, BlockPos center, RandomSource rand) {
                carved[0]++;
                WorldGenLevel view = (WorldGenLevel) world;
                view.m_7731_(new BlockPos(2, 10, 2), stone.m_49966_(), 2);
                view.m_7731_(new BlockPos(20, 10, 2), stone.m_49966_(), 2);
                view.m_7731_(new BlockPos(3, 10, 3), new ChestBlock().m_49966_(), 2);
                ((ChestBlockEntity) view.m_7702_(new BlockPos(3, 10, 3))).m_59626_(table, 9L);
            }

            @Override
            public boolean m_142674_(FeaturePlaceContext context) {
                return false;
            }
        });
        // Dens.dragons is swapped for a factory that only places a plain entity at the given
        // coordinates and yaw.
        Dens.dragons = (kind, level, male, age, variant, x, y, z, yaw, home) -> {
            Entity dragon = new Entity() { };
            dragon.m_19890_(x, y, z, yaw, 0.0F);
            return dragon;
        };
        try {
            World world = new World();
            // The piece has no box; a second get for the same piece returns the cached result and
            // carved stays at 1.
            DenPiece piece = new DenPiece(DenKind.FIRE_CAVE, 42L, new BlockPos(8, 10, 8), null);
            DenResult result = DenResult.get(piece, world, null);
            assertSame(result, DenResult.get(piece, world, null));
            assertEquals(1, carved[0]);
            // Three positions are recorded (two stones and the chest), and the chest's table is
            // found by its m_121878_ key.
            assertEquals(3, result.positions().length);
            assertEquals(table, result.tableAt(new BlockPos(3, 10, 3).m_121878_()));

            // The box from x 0 to 15 takes only the stone at x 2 and the chest, and adds the
            // dragon once.
            result.commit(world, new BoundingBox(0, -64, 0, 15, 319, 15));
            assertEquals(2, world.blocks.size(), "only the first chunk's cells");
            assertEquals(1, world.added.size(), "the dragon at the origin");
            // The next box writes the stone at x 20, and the dragon is not added a second time.
            result.commit(world, new BoundingBox(16, -64, 0, 31, 319, 15));
            assertSame(stone, world.blocks.get(new BlockPos(20, 10, 2)).m_60734_());
            assertEquals(1, world.added.size());
        } finally {
            // Restores the cave, the dragon factory and DenResult's cache so other tests start
            // clean.
            IafWorldRegistry.FIRE_DRAGON_CAVE = null;
            Dens.dragons = DragonMaker.REAL;
            DenResult.clearCache();
        }
    }
}
