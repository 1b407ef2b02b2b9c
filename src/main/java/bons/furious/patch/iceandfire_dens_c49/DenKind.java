/*
 * Maps each of Ice and Fire's three dragon cave kinds to a serialized id, the cave feature that
 * carves it, its placed feature key and the dragon entity type that lives in it. CODEC reads and
 * writes a kind through its id. Decoding goes through read, which turns byId's null for an unknown
 * id into a DataResult error. The three accessor switches are switch expressions, so the compiler
 * demands a branch for every constant: adding a kind means adding a case to each.
 */
package bons.furious.patch.iceandfire_dens_c49;

import com.github.alexthe666.iceandfire.datagen.IafPlacedFeatures;
import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;
import com.github.alexthe666.iceandfire.world.IafWorldRegistry;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * One of Ice and Fire's fire, ice and lightning dragon caves: its cave
 * feature, its placed feature key and the dragon type that lives in it.
 */
public enum DenKind {

    FIRE_CAVE("fire_cave"),
    ICE_CAVE("ice_cave"),
    LIGHTNING_CAVE("lightning_cave");

    /**
     * Decoding fails with a message rather than yielding null for an unrecognized string; encoding
     * writes the kind's id field.
     */
    public static final Codec<DenKind> CODEC = Codec.STRING.comapFlatMap(
            DenKind::read, kind -> kind.id);

    /** The kind's serialized id: "fire_cave", and so on. */
    public final String id;

    DenKind(String id) {
        this.id = id;
    }

    /**
     * Wraps byId for the codec, turning a miss into an error result that names the offending id.
     */
    static DataResult<DenKind> read(String id) {
        var kind = byId(id);
        return kind != null ? DataResult.success(kind)
                : DataResult.error(() -> "unknown Ice and Fire dragon cave kind " + id);
    }

    /**
     * Linear scan over the three constants; returns null for an unknown id, and also for a null
     * id, since equals on null is false, so callers must check.
     */
    static DenKind byId(String id) {
        for (var kind : values()) {
            if (kind.id.equals(id)) {
                return kind;
            }
        }
        return null;
    }

    public Feature<NoneFeatureConfiguration> feature() {
        return switch (this) {
            case FIRE_CAVE -> IafWorldRegistry.FIRE_DRAGON_CAVE.get();
            case ICE_CAVE -> IafWorldRegistry.ICE_DRAGON_CAVE.get();
            case LIGHTNING_CAVE -> IafWorldRegistry.LIGHTNING_DRAGON_CAVE.get();
        };
    }

    public ResourceKey<PlacedFeature> placed() {
        return switch (this) {
            case FIRE_CAVE -> IafPlacedFeatures.PLACED_FIRE_DRAGON_CAVE;
            case ICE_CAVE -> IafPlacedFeatures.PLACED_ICE_DRAGON_CAVE;
            case LIGHTNING_CAVE -> IafPlacedFeatures.PLACED_LIGHTNING_DRAGON_CAVE;
        };
    }

    public EntityType<?> dragonType() {
        return switch (this) {
            case FIRE_CAVE -> IafEntityRegistry.FIRE_DRAGON.get();
            case ICE_CAVE -> IafEntityRegistry.ICE_DRAGON.get();
            case LIGHTNING_CAVE -> IafEntityRegistry.LIGHTNING_DRAGON.get();
        };
    }
}
