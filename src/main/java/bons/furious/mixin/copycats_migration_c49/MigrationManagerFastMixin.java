/*
 * Short-circuits two Copycats+ migration methods at their head. When MigrationFastPath.enabled is
 * set and the input's block is judged not to be a copycat, the input itself is returned and the
 * original migration body never runs. Null inputs, null states and copycat blocks fall through to
 * the normal migration.
 */
package bons.furious.mixin.copycats_migration_c49;

import bons.furious.patch.copycats_migration_c49.MigrationFastPath;

import com.copycatsplus.copycats.foundation.copycat.CCCopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.MigrationManager;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skips Copycats+' migration for block entities and structure blocks that are
 * not copycats, returning the input unchanged.
 */
@Mixin(value = MigrationManager.class, remap = false)
public abstract class MigrationManagerFastMixin {
    @Inject(
            method = "migrateBlockEntity(Lnet/minecraft/world/level/chunk/LevelChunk;"
                    + "Lnet/minecraft/world/level/block/entity/BlockEntity;)"
                    + "Lnet/minecraft/world/level/block/entity/BlockEntity;",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$copycatsC49BlockEntity(
            LevelChunk chunk,
            BlockEntity be,
            CallbackInfoReturnable<BlockEntity> cir
    ) {
        // Returning without setting a value lets the original migration run unchanged.
        if (!MigrationFastPath.enabled || be == null) return;

        // Only a non-copycat verdict from MigrationFastPath on the entity's m_58903_ value cancels
        // the call, and the same entity instance is returned.
        if (MigrationFastPath.notCopycat(be.m_58903_())) cir.setReturnValue(be);
    }

    @Inject(
            method = "migrateStructure(Lnet/minecraft/world/level/levelgen/structure/"
                    + "templatesystem/StructureTemplate$StructureBlockInfo;)"
                    + "Lnet/minecraft/world/level/levelgen/structure/templatesystem/"
                    + "StructureTemplate$StructureBlockInfo;",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$copycatsC49Structure(
            StructureTemplate.StructureBlockInfo info,
            CallbackInfoReturnable<StructureTemplate.StructureBlockInfo> cir
    ) {
        if (!MigrationFastPath.enabled || info == null) return;

        BlockState state = info.f_74676_();
        // A structure entry without a state cannot be classified, so it goes through the normal
        // migration.
        if (state == null) return;

        Block block = state.m_60734_();
        // Blocks of either copycat type fall through to the real migration, and every other block
        // is returned unchanged below.
        if (block instanceof MultiStateCopycatBlock) return;
        if (block instanceof CCCopycatBlock) return;

        cir.setReturnValue(info);
    }
}
