/*
 * Replaces the findHeight call in the Formations SimpleStructure method m_214086_ with
 * BiomeFirst.simple. That method is given the original call, the first two int locals and the
 * first pool element at the call site. When BiomeFirst.VERIFY is set, a Prediction is created per
 * invocation and shared through @Share with a RETURN injector, which checks the returned result
 * against it.
 */
package bons.furious.mixin.formations_biome_first;

import bons.furious.patch.formations_biome_first.BiomeFirst;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.supermartijn642.formations.structure.SimpleStructure;
import com.supermartijn642.formations.structure.StructurePlacement;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SimpleStructure.class, remap = false)
public abstract class SimpleStructureBiomeFirstMixin {
    /**
     * require = 1 and allow = 1 demand exactly one matching findHeight call. The int locals are
     * picked by ordinal, so 0 and 1 are the first and second int locals in scope there, and they
     * reach BiomeFirst.simple in the chunkX and chunkZ positions.
     */
    @WrapOperation(method = "m_214086_", require = 1, allow = 1, at = @At(
        value = "INVOKE",
        target = "Lcom/supermartijn642/formations/structure/StructurePlacement;findHeight(Lnet/minecraft/world/level/levelgen/structure/Structure$GenerationContext;Lnet/minecraft/world/level/levelgen/structure/BoundingBox;)Ljava/util/Optional;"
    ))
    private Optional<Integer> bons$formationsBiomeFirst(
            StructurePlacement placement,
            Structure.GenerationContext context,
            BoundingBox bounds,
            Operation<Optional<Integer>> original,
            @Local(ordinal = 0) int chunkX,
            @Local(ordinal = 1) int chunkZ,
            @Local(ordinal = 0) StructurePoolElement firstElement,
            @Share("bons$fbf") LocalRef<BiomeFirst.Prediction> prediction
    ) {
        // With verification off, this stays null and the shared ref is left untouched, so
        // BiomeFirst.simple has nothing to record into.
        BiomeFirst.Prediction predictionData = null;
        if (BiomeFirst.VERIFY) {
            // The same object goes both into the ref and to BiomeFirst.simple, so what simple
            // records is exactly what the RETURN injector later reads.
            prediction.set(predictionData = new BiomeFirst.Prediction());
        }

        // Whatever this returns replaces findHeight's result in m_214086_, so an empty Optional
        // here acts as if no height had been found.
        return BiomeFirst.simple(
            placement,
            context,
            bounds,
            original,
            chunkX,
            chunkZ,
            firstElement,
            predictionData
        );
    }

    /**
     * Fires before every return of m_214086_. That includes returns reached before the wrapped
     * call, where no Prediction was stored during this invocation.
     */
    @Inject(method = "m_214086_", require = 1, at = @At("RETURN"))
    private void bons$formationsBiomeFirstVerify(
            Structure.GenerationContext context,
            CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir,
            @Share("bons$fbf") LocalRef<BiomeFirst.Prediction> prediction
    ) {
        if (BiomeFirst.VERIFY) {
            // Passes the real returned Optional and the prediction for this invocation. The label
            // tells the simple structure path apart from the pieced one in the output.
            BiomeFirst.verify(context, cir.getReturnValue(), prediction.get(), "Formations simple structure");
        }
    }
}
