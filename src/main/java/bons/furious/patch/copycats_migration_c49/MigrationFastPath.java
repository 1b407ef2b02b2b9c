package bons.furious.patch.copycats_migration_c49;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Copycats+ migration checks skip any block entity whose type is not the Create copycat block
 * entity type, by comparing against the cached type.
 */
public final class MigrationFastPath {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.copycatsMigrationFastPath", "true"));

    /** Registry id of the Create copycat block entity type. */
    private static final ResourceLocation COPYCAT_ID = new ResourceLocation("create", "copycat");

    /** Cache, not a guard: until it is set the question is asked upstream. */
    private static volatile BlockEntityType<?> copycatType;
    private static volatile boolean announced;

    private MigrationFastPath() {}

    /**
     * Whether {@code type} certainly is not a copycat's. When {@code false} the migration question is
     * asked upstream, unchanged.
     */
    public static boolean notCopycat(BlockEntityType<?> type) {
        BlockEntityType<?> copycat = copycatType;

        // Resolution is retried on every call until it succeeds. Only a successful lookup is
        // cached.
        if (copycat == null) {
            copycat = resolve();

            // Type not resolvable yet: leave the check as it was.
            if (copycat == null) return false;
        }

        // Identity comparison against the one registered instance.
        return type != copycat;
    }

    private static BlockEntityType<?> resolve() {
        final BlockEntityType<?> type = BuiltInRegistries.f_257049_.m_7745_(COPYCAT_ID);

        // Only trust an entry the registry maps back to the same id.
        if (type == null || !COPYCAT_ID.equals(BuiltInRegistries.f_257049_.m_7981_(type))) {
            return null;
        }

        // Set only after both checks pass, so a failed lookup is tried again later.
        copycatType = type;

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: copycats_migration_fast_path applies "
                    + "(Copycats+ migration checks skip block entities and template blocks that cannot need migrating)");
        }

        return type;
    }
}
