package bons.furious.patch.copycats_migration_c49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.junit.jupiter.api.Test;

class MigrationFastPathTest {
    @Test
    void blockEntitiesOtherThanTheCopycatsSkipMigrationOnceItsTypeIsRegistered() {
        BlockEntityType<?> copycat = new BlockEntityType<>(), chest = new BlockEntityType<>();
        assertFalse(MigrationFastPath.notCopycat(chest), "create:copycat not registered yet");
        BuiltInRegistries.f_257049_.put(new ResourceLocation("create", "copycat"), copycat);
        assertTrue(MigrationFastPath.notCopycat(chest));
        assertFalse(MigrationFastPath.notCopycat(copycat));
    }
}
