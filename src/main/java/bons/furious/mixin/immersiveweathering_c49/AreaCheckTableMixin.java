/*
 * Intercepts AreaCheck.test at its head and, when AreaScan is enabled, returns AreaScan.test's
 * result so the original body is skipped. The offset array is built from rX, rY and rZ on first
 * use and kept per instance. The other shadowed fields are passed straight through, and with
 * AreaScan disabled the original test runs.
 */
package bons.furious.mixin.immersiveweathering_c49;

import bons.furious.patch.immersiveweathering_c49.AreaScan;

import com.ordana.immersive_weathering.data.block_growths.growths.ConfigurableBlockGrowth;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces {@code AreaCheck.test} with {@link AreaScan#test}. The offsets derived from the final {@code rX/rY/rZ}
 * fields are computed once and kept in a volatile field.
 */
@Mixin(targets = "com.ordana.immersive_weathering.data.block_growths.area_condition.AreaCheck", remap = false)
public abstract class AreaCheckTableMixin {

    /**
     * The radii are final, so offsets computed from them once stay correct for the life of this
     * instance.
     */
    @Shadow
    @Final
    private int rX;
    @Shadow
    @Final
    private int rY;
    @Shadow
    @Final
    private int rZ;

    @Shadow
    @Final
    private int requiredAmount;
    @Shadow
    @Final
    private Optional<Integer> yOffset;
    @Shadow
    @Final
    private Optional<RuleTest> mustHavePredicate;
    @Shadow
    @Final
    private Optional<RuleTest> mustNotHavePredicate;
    @Shadow
    @Final
    private Optional<HolderSet<Block>> extraIncluded;

    /**
     * Null means the offsets are not built yet. Volatile makes an array written by one thread
     * fully visible to others that read it.
     */
    @Unique
    private volatile int[] bons$iwC49AreaOffsets;

    @Inject(
            method = "test(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/Level;Lcom/ordana/immersive_weathering/data/block_growths/growths/ConfigurableBlockGrowth;)Z",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$iwC49AreaTest(
            BlockPos pos, Level level, ConfigurableBlockGrowth growth,
            CallbackInfoReturnable<Boolean> ci) {
        if (!AreaScan.enabled) {
            return;
        }
        // Read once into a local so the whole call uses one array. Two threads that both see null
        // each compute offsets from the same final radii, so either write gives the same values.
        int[] offsets = bons$iwC49AreaOffsets;
        if (offsets == null) {
            offsets = AreaScan.offsets(rX, rY, rZ);
            bons$iwC49AreaOffsets = offsets;
        }
        // Setting the return value cancels the original method, so the stock area check never runs
        // while AreaScan is enabled.
        ci.setReturnValue(AreaScan.test(offsets, pos, level, growth, requiredAmount, yOffset,
                mustHavePredicate, mustNotHavePredicate, extraIncluded));
    }
}
