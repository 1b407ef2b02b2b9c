package bons.furious.mixin.alexsmobs_crow_c49;

import bons.furious.patch.alexsmobs_crow_c49.CrowCropSearch;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.level.LevelReader;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Wraps the block search of MoveToBlockGoal; goals that are not eligible keep
 * the original search.
 */
@Mixin(value = MoveToBlockGoal.class, remap = false)
public abstract class CrowCropSearchMixin implements CrowCropSearch.Goal
{
    @Shadow @Final protected PathfinderMob f_25598_;
    @Shadow @Final private int f_25606_;
    @Shadow @Final private int f_25607_;
    @Shadow protected int f_25603_;
    @Shadow protected BlockPos f_25602_;
    @Shadow protected abstract boolean m_6465_(LevelReader level, BlockPos pos);

    /**
     * The whole m_25626_ is wrapped. original.call() runs the unchanged search and returns its
     * result.
     */
    @WrapMethod(method = "m_25626_")
    private boolean bons$alexsmobs_crow_c49Find(Operation<Boolean> original)
    {
        // Ineligible goals keep the original search and touch no counters.
        if (!CrowCropSearch.eligible(this, f_25598_)) return original.call();
        // `pos` is the found target, null when nothing was found, or
        // FALLBACK to run the original search instead.
        BlockPos pos = CrowCropSearch.search(this, f_25598_, f_25606_, f_25607_, f_25603_);
        if (pos == CrowCropSearch.FALLBACK) return original.call();

        // Counted only when search settled an answer, including a settled "nothing found".
        CrowCropSearch.FAST.incrementAndGet();
        CrowCropSearch.announce();
        if (CrowCropSearch.SHADOW)
        {
            // Shadow mode: the original search decides, and its result is
            // compared with ours.
            boolean real = original.call();
            // f_25602_ is read only when the original returned true, because otherwise it may
            // still hold an earlier target.
            CrowCropSearch.shadow(pos, real, real ? f_25602_ : null);
            return real;
        }
        if (pos == null) return false; // settled: nothing found
        // The target is set only on a hit. On null, f_25602_ is left as it was.
        f_25602_ = pos;
        return true;
    }

    /**
     * Lets CrowCropSearch run the goal's protected validity check m_6465_ on candidate positions.
     */
    @Override
    public boolean bons$alexsmobs_crow_c49Valid(LevelReader level, BlockPos pos)
    {
        return m_6465_(level, pos);
    }
}
