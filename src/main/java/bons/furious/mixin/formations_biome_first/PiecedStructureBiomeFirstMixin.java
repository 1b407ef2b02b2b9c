/*
 * Replaces the findHeight call in the Formations PiecedStructure method m_214086_ with
 * BiomeFirst.pieced, which receives the original call and the first pool element. When
 * BiomeFirst.VERIFY is set, it checks the method's final result against what was recorded. The two
 * injectors share one Prediction per invocation through @Share: the wrapper creates and stores it,
 * and the RETURN injector reads it back.
 */
package bons.furious.mixin.formations_biome_first;

import bons.furious.patch.formations_biome_first.BiomeFirst;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.supermartijn642.formations.structure.PiecedStructure;
import com.supermartijn642.formations.structure.StructurePlacement;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PiecedStructure.class, remap = false)
public abstract class PiecedStructureBiomeFirstMixin {
    @WrapOperation(method = "m_214086_", require = 1, allow = 1, at = @At(
        value = "INVOKE",
        target = "Lcom/supermartijn642/formations/structure/StructurePlacement;findHeight(Lnet/minecraft/world/level/levelgen/structure/Structure$GenerationContext;Lnet/minecraft/world/level/levelgen/structure/BoundingBox;)Ljava/util/Optional;"
    ))
    private Optional<Integer> bons$formationsBiomeFirst(
            StructurePlacement placement,
            Structure.GenerationContext context,
            BoundingBox bounds,
            Operation<Optional<Integer>> original,
            @Local(ordinal = 0) StructurePoolElement firstElement,
            @Share("bons$fbf") LocalRef<BiomeFirst.Prediction> prediction
    ) {
        // This stays null when verification is off, so BiomeFirst.pieced gets no record to fill
        // and nothing is stored in the shared ref.
        BiomeFirst.Prediction predictionData = null;
        if (BiomeFirst.VERIFY) {
            // Stored in the shared ref so that the RETURN injector of this same invocation can
            // read the record BiomeFirst.pieced fills.
            prediction.set(predictionData = new BiomeFirst.Prediction());
        }

        return BiomeFirst.pieced(placement, context, bounds, original, firstElement, predictionData);
    }

    /**
     * Runs before each return of m_214086_. If a return is reached before the findHeight call, the
     * shared ref was never set during this invocation.
     */
    @Inject(method = "m_214086_", require = 1, at = @At("RETURN"))
    private void bons$formationsBiomeFirstVerify(
            Structure.GenerationContext context,
            CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir,
            @Share("bons$fbf") LocalRef<BiomeFirst.Prediction> prediction
    ) {
        if (BiomeFirst.VERIFY) {
            // Compares the method's actual returned Optional with the recorded prediction. The
            // label names the structure kind in whatever verify reports.
            BiomeFirst.verify(context, cir.getReturnValue(), prediction.get(), "Formations pieced structure");
        }
    }
}
