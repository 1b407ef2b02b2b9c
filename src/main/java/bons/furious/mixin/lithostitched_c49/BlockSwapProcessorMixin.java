package bons.furious.mixin.lithostitched_c49;

import bons.furious.patch.lithostitched_c49.SwapTable;

import dev.worldgen.lithostitched.worldgen.processor.BlockSwapStructureProcessor;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/*
 * Block swap processor. The processor's swap map is turned once per instance into a
 * SwapTable; each structure block is then swapped through that table.
 *
 * Shadow mode (SwapTable.SHADOW): the original runs unchanged and its result is handed
 * to SwapTable.shadow together with the table's result for comparison.
 */
@Mixin(value = BlockSwapStructureProcessor.class, remap = false)
public abstract class BlockSwapProcessorMixin {

    /**
     * Read only to build the swap table, once per processor instance.
     */
    @Shadow
    @Final
    private Map<ResourceLocation, ResourceLocation> blockSwapMap;

    /**
     * Null until first use. It is volatile so a table built on one thread is seen by others. A
     * race may build it twice from the same map, and the last write wins.
     */
    @Unique
    private volatile SwapTable bons$lsTable;

    /**
     * Table path: answers from the cached swap table and cancels the original. When the
     * table is {@link SwapTable#STOCK}, the original runs unchanged.
     */
    @Inject(method = "m_7382_", at = @At("HEAD"), cancellable = true)
    private void bons$lsSwap(
        LevelReader levelReader, BlockPos jigsawPiecePos, BlockPos jigsawPieceBottomCenterPos,
        StructureTemplate.StructureBlockInfo blockInfoLocal, StructureTemplate.StructureBlockInfo blockInfoGlobal,
        StructurePlaceSettings structurePlacementData,
        CallbackInfoReturnable<StructureTemplate.StructureBlockInfo> cir
    ) {
        // SHADOW makes this path and the RETURN path mutually exclusive, so a block is never both
        // answered here and compared there.
        if (SwapTable.enabled && !SwapTable.SHADOW) {
            SwapTable table = bons$lsTable;
            // Built lazily on the first call, then reused for every later block of this processor.
            if (table == null) bons$lsTable = table = SwapTable.build(blockSwapMap);
            // STOCK is a sentinel compared by identity. Returning without a return value lets the
            // original method run.
            if (table == SwapTable.STOCK) return;
            // no target: the block info is returned unchanged
            Block newBlock = table.target(blockInfoGlobal.f_74676_().m_60734_());
            // The first and third components are carried over. Only the state is replaced, built
            // by the new block from the old state.
            cir.setReturnValue(newBlock == null
                ? blockInfoGlobal
                : new StructureTemplate.StructureBlockInfo(
                    blockInfoGlobal.f_74675_(),
                    newBlock.m_152465_(blockInfoGlobal.f_74676_()),
                    blockInfoGlobal.f_74677_()));
        }
    }

    /**
     * Shadow path: computes the table's result and passes it with the original's result
     * to {@link SwapTable#shadow}.
     */
    @Inject(method = "m_7382_", at = @At("RETURN"))
    private void bons$lsShadow(
        LevelReader levelReader, BlockPos jigsawPiecePos, BlockPos jigsawPieceBottomCenterPos,
        StructureTemplate.StructureBlockInfo blockInfoLocal, StructureTemplate.StructureBlockInfo blockInfoGlobal,
        StructurePlaceSettings structurePlacementData,
        CallbackInfoReturnable<StructureTemplate.StructureBlockInfo> cir
    ) {
        // Runs after the original method has produced its result, which cir still holds here.
        if (SwapTable.SHADOW && SwapTable.enabled) {
            SwapTable table = bons$lsTable;
            if (table == null) bons$lsTable = table = SwapTable.build(blockSwapMap);
            // With a STOCK table nothing is compared.
            if (table == SwapTable.STOCK) return;
            Block newBlock = table.target(blockInfoGlobal.f_74676_().m_60734_());
            // Must stay identical to the table path, or the comparison no longer reflects what
            // that path would return.
            StructureTemplate.StructureBlockInfo shadowResult = newBlock == null
                ? blockInfoGlobal
                : new StructureTemplate.StructureBlockInfo(
                    blockInfoGlobal.f_74675_(), newBlock.m_152465_(blockInfoGlobal.f_74676_()), blockInfoGlobal.f_74677_());
            // The string form of the block info's first component is passed as the third argument
            // to shadow.
            SwapTable.shadow(
                cir.getReturnValue(), shadowResult,
                String.valueOf(blockInfoGlobal.f_74675_()));
        }
    }
}
