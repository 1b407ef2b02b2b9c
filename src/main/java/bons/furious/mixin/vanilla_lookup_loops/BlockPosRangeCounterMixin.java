/*
 * Takes over each step of the block-position range iterator while RangeCounters allows it. The
 * mode is chosen once, on index 0, and stored in bons$z. After that, x, y and z counters kept
 * between calls replace deriving a position from the shared index. The index f_122091_ still
 * advances, so the end check stays the iterator's own.
 */
package bons.furious.mixin.vanilla_lookup_loops;

import bons.furious.patch.vanilla_lookup_loops.RangeCounters;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Steps the block position range iterator with per-axis counters kept across
 * calls.
 */
@Mixin(targets = "net.minecraft.core.BlockPos$3", remap = false)
public abstract class BlockPosRangeCounterMixin
{

    @Shadow private int f_122091_;

    @Shadow @Final private BlockPos.MutableBlockPos f_122090_;

    @Shadow @Final int f_122087_;

    @Shadow @Final int f_122088_;

    @Shadow @Final int f_122089_;

    @Shadow @Final int f_122084_;

    @Shadow @Final int f_122085_;

    @Shadow @Final int f_122086_;

    @Unique private int bons$x;

    @Unique private int bons$y;

    @Unique private int bons$z;

    @Inject(method = "computeNext()Lnet/minecraft/core/BlockPos;", at = @At("HEAD"), cancellable = true)
    private void bons$counterStep(CallbackInfoReturnable<BlockPos> cir)
    {
        int next=f_122091_;
        // Once the index reaches the total count f_122084_, the end case is left to the iterator's
        // own body.
        if(next==f_122084_)
        {
            return;
        }

        int x;
        int y;
        int z;
        // Index 0 is the first call of a run, so counters start from zero here. Later calls trust
        // the values saved by the previous step.
        if(next==0)
        {
            if(!RangeCounters.counterMode(f_122085_, f_122086_, f_122084_))
            {
                // Marks the iterator as running on the vanilla path
                bons$z=RangeCounters.STOCK;
                return;
            }
            x=0;
            y=0;
            z=0;
        }
        else
        {
            z=bons$z;
            // The sentinel from the first call keeps the whole run on the iterator's own path.
            if(z==RangeCounters.STOCK)
            {
                return;
            }
            x=bons$x;
            y=bons$y;
        }

        // Advancing the shared index here lets the end check above stop the run after f_122084_
        // positions.
        f_122091_=next+1;
        int nextX=x+1;
        int nextY=y;
        int nextZ=z;
        // x moves fastest, then y, then z. For example, with width 2 and height 3, the position
        // (1,0,0) saves next (0,1,0), and (1,2,0) saves next (0,0,1).
        if(nextX==f_122085_)
        {
            nextX=0;
            nextY++;
            if(nextY==f_122086_)
            {
                nextY=0;
                nextZ++;
            }
        }
        bons$x=nextX;
        bons$y=nextY;
        bons$z=nextZ;
        // Returns the current offsets, not the saved next ones, added to the origin f_122087_,
        // f_122088_, f_122089_ and written into the shared mutable position.
        cir.setReturnValue(f_122090_.m_122178_(f_122087_ + x, f_122088_ + y, f_122089_ + z));
    }
}
