/*
 * Wraps two points in WorkstationProcessor's m_7382_ method and hands each one to WorkstationPicks
 * together with the original operation. The first is the RandomSource m_216327_ call and the
 * second is the read of the outputBlocksString field. With require = 1 and allow = 1 on the first
 * wrap, the mixin fails to apply unless exactly one such call is found. The field read needs at
 * least one match.
 */
package bons.furious.mixin.integratedvillages_coo49;

import bons.furious.patch.integratedvillages_coo49.WorkstationPicks;

import com.craisinlord.integrated_villages.world.processors.WorkstationProcessor;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.ArrayList;

import net.minecraft.util.RandomSource;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = WorkstationProcessor.class, remap = false)
public abstract class WorkstationPickLocalMixin {

    @WrapOperation(
        method = "m_7382_",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/util/RandomSource;m_216327_()Lnet/minecraft/util/RandomSource;"
        ),
        require = 1, allow = 1
    )
    private RandomSource bons$integratedvillagesBeginPick(Operation<RandomSource> original) {
        return WorkstationPicks.begin(original);
    }

    @WrapOperation(
        method = "m_7382_",
        at = @At(
            value = "FIELD",
            target = "Lcom/craisinlord/integrated_villages/world/processors/WorkstationProcessor;outputBlocksString:Ljava/util/ArrayList;",
            opcode = Opcodes.GETFIELD
        ),
        require = 1
    )
    private ArrayList<String> bons$integratedvillagesCandidates(WorkstationProcessor processor, Operation<ArrayList<String>> original) {
        // The processor whose field is being read is passed along, so WorkstationPicks can read
        // the list through original or return another.
        return WorkstationPicks.candidates(processor, original);
    }
}
