/*
 * Supplies its own sweep for AltarBlockEntity.findValidSpawnPositions when
 * SkyarenaSpawnScan.enabled is set. In shadow mode the sweep's list goes to
 * SkyarenaSpawnScan.keep, the original method still runs, and its result goes to
 * SkyarenaSpawnScan.compare. Otherwise announce is called and the sweep's list is returned instead
 * of running the original. The sweep reads the altar's radius, its player distance and the
 * allowWaterAndAirSpawn flag through shadowed fields, so it uses the same settings the original
 * reads.
 */
package bons.furious.mixin.skyarena_coo49;

import bons.furious.patch.skyarena_coo49.SkyarenaSpawnScan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.jrdemiurge.skyarena.block.entity.AltarBlockEntity", remap = false)
public abstract class AltarSpawnScanLeanMixin {

    /**
     * Only read here, never written.
     */
    @Shadow
    private int mobSpawnRadius;
    @Shadow
    private int spawnDistanceFromPlayer;
    @Shadow
    private boolean allowWaterAndAirSpawn;

    /**
     * Setting a return value cancels the original body, so the original scan and the RETURN hook
     * below are both skipped. A plain return lets the original run as usual.
     */
    @Inject(method = "findValidSpawnPositions(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;)Ljava/util/List;",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$skyarenaCoo49Lean(Level level, BlockPos centerPos, Player player,
                                          CallbackInfoReturnable<List<BlockPos>> cir) {
        // When disabled, neither keep nor announce runs and this hook does nothing.
        if (!SkyarenaSpawnScan.enabled) return;
        // The sweep runs in both shadow and live modes.
        List<BlockPos> own = bons$skyarenaCoo49Sweep(level, centerPos, player);
        // In shadow mode the sweep result is only stored, and the original continues, so the two
        // lists can be compared in the RETURN hook.
        if (SkyarenaSpawnScan.SHADOW) {
            SkyarenaSpawnScan.keep(own);
            return;
        }
        SkyarenaSpawnScan.announce();
        cir.setReturnValue(own);
    }

    /**
     * This fires only when the original body reaches its return, which does not happen after the
     * HEAD hook has set a return value.
     */
    @Inject(method = "findValidSpawnPositions(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;)Ljava/util/List;",
            at = @At("RETURN"), require = 1)
    private void bons$skyarenaCoo49LeanShadow(Level level, BlockPos centerPos, Player player,
                                                CallbackInfoReturnable<List<BlockPos>> cir) {
        if (SkyarenaSpawnScan.SHADOW) {
            SkyarenaSpawnScan.compare(cir.getReturnValue());
        }
    }

    // Scans the disc of radius mobSpawnRadius around the altar, reusing one mutable position.
    @Unique
    private List<BlockPos> bons$skyarenaCoo49Sweep(Level level, BlockPos centerPos, Player player) {
        List<BlockPos> positions = new ArrayList<>();
        // One mutable position is reused for every probe, so no object is allocated per check.
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        // posX, posY and posZ are read once, so the loops only add offsets to them.
        int posX = centerPos.m_123341_();
        int posY = centerPos.m_123342_();
        int posZ = centerPos.m_123343_();

        // The two loops share the same shape. This one probes with level.m_46859_ and also
        // requires that test to fail one block below the foot. The other loop probes with
        // SkyarenaSpawnScan.open and checks nothing below.
        if (!this.allowWaterAndAirSpawn) {
            for (int x = -this.mobSpawnRadius; x <= this.mobSpawnRadius; ++x) {
                for (int z = -this.mobSpawnRadius; z <= this.mobSpawnRadius; ++z) {
                    int tx = posX + x;
                    int tz = posZ + z;
                    // Keeps offsets within a disc. With radius 2, (2,0) passes because 4 <= 4, but
                    // (2,1) fails because 5 > 4. That gives 13 columns: 5 at x=0, 3 at each of
                    // x=±1, and 1 at each of x=±2.
                    if (x * x + z * z <= this.mobSpawnRadius * this.mobSpawnRadius) {
                        // The probe order is the foot, the two blocks above it, the z-1 and z+1
                        // neighbours, the x+1 and x-1 neighbours, then the block below. The first
                        // failing probe skips all the later ones.
                        mutablePos.m_122178_(tx, posY, tz);
                        if (level.m_46859_(mutablePos)) {
                            mutablePos.m_122178_(tx, posY + 1, tz);
                            if (level.m_46859_(mutablePos)) {
                                mutablePos.m_122178_(tx, posY + 2, tz);
                                if (level.m_46859_(mutablePos)) {
                                    mutablePos.m_122178_(tx, posY, tz - 1);
                                    if (level.m_46859_(mutablePos)) {
                                        mutablePos.m_122178_(tx, posY, tz + 1);
                                        if (level.m_46859_(mutablePos)) {
                                            mutablePos.m_122178_(tx + 1, posY, tz);
                                            if (level.m_46859_(mutablePos)) {
                                                mutablePos.m_122178_(tx - 1, posY, tz);
                                                if (level.m_46859_(mutablePos)) {
                                                    mutablePos.m_122178_(tx, posY - 1, tz);
                                                    if (!level.m_46859_(mutablePos)) {
                                                        // Reset to the foot block, because the earlier
                                                        // probes moved the mutable elsewhere.
                                                        mutablePos.m_122178_(tx, posY, tz);
                                                        // Keeps a position only if m_123331_ from the
                                                        // player's m_20183_ strictly exceeds
                                                        // spawnDistanceFromPlayer squared. With 8 the bound
                                                        // is 64, so a result of exactly 64 is dropped.
                                                        if (player.m_20183_().m_123331_(mutablePos) > this.spawnDistanceFromPlayer * this.spawnDistanceFromPlayer) {
                                                            // Stores the result of m_7949_ rather than
                                                            // mutablePos itself, since mutablePos is overwritten
                                                            // by the very next probe.
                                                            positions.add(mutablePos.m_7949_());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This early return means the second loop runs only when allowWaterAndAirSpawn is set.
            return positions;
        }

        // Uses the same disc and the same foot, upper and side probes as the loop above, but
        // decides each one with SkyarenaSpawnScan.open.
        for (int x = -this.mobSpawnRadius; x <= this.mobSpawnRadius; ++x) {
            for (int z = -this.mobSpawnRadius; z <= this.mobSpawnRadius; ++z) {
                int tx = posX + x;
                int tz = posZ + z;
                if (x * x + z * z <= this.mobSpawnRadius * this.mobSpawnRadius) {
                    mutablePos.m_122178_(tx, posY, tz);
                    // Unlike the first loop, this path never probes the block below the foot.
                    if (SkyarenaSpawnScan.open(level, mutablePos)) {
                        mutablePos.m_122178_(tx, posY + 1, tz);
                        if (SkyarenaSpawnScan.open(level, mutablePos)) {
                            mutablePos.m_122178_(tx, posY + 2, tz);
                            if (SkyarenaSpawnScan.open(level, mutablePos)) {
                                mutablePos.m_122178_(tx, posY, tz - 1);
                                if (SkyarenaSpawnScan.open(level, mutablePos)) {
                                    mutablePos.m_122178_(tx, posY, tz + 1);
                                    if (SkyarenaSpawnScan.open(level, mutablePos)) {
                                        mutablePos.m_122178_(tx + 1, posY, tz);
                                        if (SkyarenaSpawnScan.open(level, mutablePos)) {
                                            mutablePos.m_122178_(tx - 1, posY, tz);
                                            if (SkyarenaSpawnScan.open(level, mutablePos)) {
                                                // Reset to the foot block before the distance check,
                                                // because the side probes moved the mutable.
                                                mutablePos.m_122178_(tx, posY, tz);
                                                if (player.m_20183_().m_123331_(mutablePos) > this.spawnDistanceFromPlayer * this.spawnDistanceFromPlayer) {
                                                    positions.add(mutablePos.m_7949_());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // With mobSpawnRadius 0 only the centre column is tried. A negative radius makes both
        // loops run zero times and gives an empty list.
        return positions;
    }

}
