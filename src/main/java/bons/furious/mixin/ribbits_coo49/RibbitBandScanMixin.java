/*
 * Routes both Level entity-in-box searches in RibbitPlayMusicGoal's two wrapped methods through
 * BandScan.neighbours, passing the goal itself as a BandScanHolder. The holder getters and
 * keepBand give BandScan per-goal storage for a list, its level and a use count. The original
 * search stays reachable through the passed operation.
 */
package bons.furious.mixin.ribbits_coo49;

import bons.furious.patch.ribbits_coo49.BandScan;
import bons.furious.patch.ribbits_coo49.BandScanHolder;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.yungnickyoung.minecraft.ribbits.entity.goal.RibbitPlayMusicGoal;

import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = RibbitPlayMusicGoal.class, remap = false)
public abstract class RibbitBandScanMixin implements BandScanHolder {
    /**
     * Last stored list, the level it belongs to and its use count; keepBand writes all three
     * together.
     */
    @Unique private List<?> bons$band;
    @Unique private Level bons$bandLevel;
    @Unique private int bons$bandUses;

    // Both band searches (canUse and tick) go through the shared BandScan cache.
    @WrapOperation(
        method = {"m_8036_", "m_8037_"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_45976_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"),
        require = 2, allow = 2)
    private List<?> bons$bandSearch(
        Level level,
        Class<?> classFilter,
        AABB area,
        Operation<List<?>> operation
    ) {
        // require and allow of 2 make the mixin fail unless exactly two matching calls are found
        // across both methods, so one search cannot silently stay unwrapped.
        return BandScan.neighbours(this, level, classFilter, area, operation);
    }

    @Override
    public List<?> bons$band() {
        return this.bons$band;
    }

    @Override
    public Level bons$bandLevel() {
        return this.bons$bandLevel;
    }

    @Override
    public int bons$bandUses() {
        return this.bons$bandUses;
    }

    @Override
    public void bons$keepBand(final List<?> band, final Level level, final int uses) {
        this.bons$band = band;
        this.bons$bandLevel = level;
        this.bons$bandUses = uses;
    }
}
