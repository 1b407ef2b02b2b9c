/*
 * Keeps one value per MultiNoiseBiomeSource instance from the Either.map call inside m_274409_,
 * handing both that value and the original call to BiolithLean.entries. The field is only written
 * when it is still empty, the result is non-null and BiolithLean.lockFree is set. After that,
 * BiolithLean receives the kept value on each later call.
 */
package bons.furious.mixin.biolith_c49;

import bons.furious.patch.biolith_c49.BiolithLean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.datafixers.util.Either;

import java.util.function.Function;

import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/** Keeps the first non-null result of the source's Either.map per instance while BiolithLean allows it. */
@Mixin(value = MultiNoiseBiomeSource.class, priority = 1500, remap = false)
public abstract class BiolithEntriesLockFreeMixin {

    /**
     * Null until the first qualifying result, and never reset here.
     */
    @Unique private Object bons$biolithEntries;

    @WrapOperation(method = "m_274409_", at = @At(value = "INVOKE",
            target = "Lcom/mojang/datafixers/util/Either;map(Ljava/util/function/Function;Ljava/util/function/Function;)Ljava/lang/Object;"))
    private Object bons$biolithEntriesWrap(Either<?, ?> either, Function<?, ?> fromLeft,
            Function<?, ?> fromRight, Operation<Object> original) {
        Object cached = bons$biolithEntries;
        Object entries = BiolithLean.entries(cached, either, fromLeft, fromRight, original);
        if (cached == null && entries != null && BiolithLean.lockFree) {
            bons$biolithEntries = entries;
        }
        return entries;
    }
}
