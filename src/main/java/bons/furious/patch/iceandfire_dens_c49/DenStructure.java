package bons.furious.patch.iceandfire_dens_c49;

import com.github.alexthe666.iceandfire.IafConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A structure that places one Ice and Fire dragon cave of the given {@link DenKind} in a chunk,
 * decided during chunk generation.
 */
public final class DenStructure extends Structure {

    /**
     * Placement spacing.
     */
    static final int SPACING = 48;

    /**
     * Salt for the per-chunk chance roll.
     */
    static final int CAVE_SALT = 1049021761;

    /**
     * The "kind" field name is the key a structure entry must carry beside the standard structure
     * settings.
     */
    public static final Codec<DenStructure> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Structure.m_226567_(instance),
            DenKind.CODEC.fieldOf("kind").forGetter(structure -> structure.kind)
    ).apply(instance, DenStructure::new));

    public static final StructureType<DenStructure> TYPE = () -> CODEC;

    final DenKind kind;

    DenStructure(final Structure.StructureSettings settings, final DenKind kind) {
        super(settings);
        this.kind = kind;
    }

    @Override
    public StructureType<?> m_213658_() {
        return TYPE;
    }

    @Override
    protected Optional<Structure.GenerationStub> m_214086_(final Structure.GenerationContext context) {
        try {
            return find(this.kind, context);
        } catch (final Throwable thrown) {
            // A failing chunk only loses its own cave; the failure is logged once.
            Dens.failOnce("place a dragon cave in chunk " + context.f_226628_(), thrown);
            return Optional.empty();
        }
    }

    /**
     * Whether the chance roll allows a cave for this seed and chunk at the given rarity.
     */
    public static boolean chanceAccepts(final long seed, final int chunkX, final int chunkZ, final int chance) {
        // The zero seed is replaced on the next line, so the roll depends only on world seed,
        // chunk and salt and repeats identically on every run.
        final WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.m_190058_(seed, chunkX, chunkZ, CAVE_SALT);
        // The bound is clamped to at least 1 because zero or negative chance values are invalid
        // bounds. Any chance up to 2304 accepts every chunk, while 9216 accepts about one chunk in
        // four.
        return random.m_188503_(Math.max(1, chance)) < 2304;
    }

    /**
     * Whether two points are at least {@code minDistance} apart, by Euclidean distance compared in
     * squares.
     */
    public static boolean farEnough(final int fromX, final int fromZ, final int toX, final int toZ, final double minDistance) {
        // The squares are taken in double so that large coordinate gaps cannot overflow int.
        final double dx = toX - fromX;
        final double dz = toZ - fromZ;
        // A distance exactly equal to minDistance counts as far enough, and a minDistance of zero
        // accepts every point.
        return !(dx * dx + dz * dz < minDistance * minDistance);
    }

    /**
     * Whether and where this kind of cave forms for the given chunk.
     */
    static Optional<Structure.GenerationStub> find(final DenKind kind, final Structure.GenerationContext context) {
        final ChunkPos chunk = context.f_226628_();
        final long seed = context.f_226627_();

        // Cheapest rejection first.
        final int chance = IafConfig.generateDragonDenChance;
        // This check samples nothing from the generator, so most chunks leave before any noise
        // work.
        if (!chanceAccepts(seed, chunk.f_45578_, chunk.f_45579_, chance)) {
            return Optional.empty();
        }

        final ChunkGenerator generator = context.f_226622_();
        final RandomState noise = context.f_226624_();
        final LevelHeightAccessor heightLimits = context.f_226629_();

        // These are block coordinates of the chunk's minimum corner, not chunk indices; every
        // offset below is in blocks from this corner.
        final int minX = chunk.m_45604_();
        final int minZ = chunk.m_45605_();

        // Keep caves away from the world spawn.
        final int[] spawn = Dens.spawnXZ();
        // Distance is measured from the chunk corner, not from the cave centre.
        if (!farEnough(minX, minZ, spawn[0], spawn[1], Dens.caveSpawnDistance())) {
            return Optional.empty();
        }

        // The surface is used twice below, so sample it once.
        final int surface = generator.m_214096_(minX, minZ, Heightmap.Types.WORLD_SURFACE_WG, heightLimits, noise);

        final Holder<PlacedFeature> cave = context.f_226621_()
                .m_175515_(Registries.f_256988_)
                .m_203636_(kind.placed())
                .orElse(null);
        // If the placed feature is absent from the registry, no cave forms in any chunk.
        if (cave == null) {
            return Optional.empty();
        }

        // The cave's placed feature must belong to the biome at the bottom of the world or at the
        // surface of the chunk's corner column.
        final BiomeSource biomes = context.f_226623_();
        // The biome source is read through a BiomeManager seeded from the world seed, so lookups
        // get the same position blending the world uses.
        final BiomeManager biomePeek = new BiomeManager(
                (x, y, z) -> biomes.m_203407_(x, y, z, noise.m_224579_()),
                BiomeManager.m_47877_(seed)
        );
        // This is the lowest buildable y of the level.
        final Holder<Biome> biomeAtCaveY = biomePeek.m_204214_(new BlockPos(minX, heightLimits.m_141937_(), minZ));
        final Holder<Biome> biomeAtSurface = biomePeek.m_204214_(new BlockPos(minX, surface, minZ));
        final boolean queriable = holds(generator, biomeAtCaveY, cave) || holds(generator, biomeAtSurface, cave);
        if (!queriable) {
            return Optional.empty();
        }

        // The same seed goes to the piece, so its carving can be reproduced from the stub alone.
        final long pieceSeed = context.f_226626_().m_188505_();
        final RandomSource random = new LegacyRandomSource(pieceSeed);

        // The ocean floor is sampled only after the biome check has passed.
        int oceanFloor = Integer.MAX_VALUE;
        // The 20 by 20 block area reaches 4 blocks into the neighbouring chunks on +x and +z,
        // giving 400 heightmap samples.
        for (int x = 0; x < 20; x++) {
            for (int z = 0; z < 20; z++) {
                oceanFloor = Math.min(
                        oceanFloor,
                        generator.m_214096_(minX + x, minZ + z, Heightmap.Types.OCEAN_FLOOR_WG, heightLimits, noise)
                );
            }
        }

        // This discarded draw shifts every value after it; removing it changes every cave's depth
        // and radius.
        random.m_188499_();
        // The result is min(floor, 40) minus 20 to 49. With a floor of 64 the cave sits between y
        // -9 and y 20.
        final int caveY = Math.min(oceanFloor, 40) - 20 - random.m_188503_(30);
        // The cave must stay at least 20 blocks above the world bottom; with a bottom of -64 the
        // lowest allowed y is -44.
        if (caveY < heightLimits.m_141937_() + 20) {
            return Optional.empty();
        }
        // The first part truncates 75 to 124 times 0.2 to 15 to 24, then 0 to 3 is added, giving a
        // radius from 15 to 27.
        final int radius = (int) ((75 + random.m_188503_(50)) * 0.2f) + random.m_188503_(4);

        final BlockPos center = new BlockPos(minX + 8, caveY, minZ + 8);
        final BoundingBox box = DenPiece.caveBox(center, radius, heightLimits);

        // The stub is reported at the surface above the chunk centre, while the piece itself sits
        // at caveY.
        return Optional.of(new Structure.GenerationStub(
                new BlockPos(minX + 8, surface, minZ + 8),
                builder -> builder.m_142679_(new DenPiece(kind, pieceSeed, center, box))
        ));
    }

    /**
     * Whether the biome's generation settings contain the given placed feature.
     */
    private static boolean holds(final ChunkGenerator generator, final Holder<Biome> biome, final Holder<PlacedFeature> cave) {
        return generator.m_223131_(biome).m_186658_(cave.m_203334_());
    }
}
