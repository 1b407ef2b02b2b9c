/*
 * Wraps the inner call from Effect.create(String, boolean) to the String[] overload. It passes the
 * token array, the client flag and the original call to TextAnimatorParsePrecheck.create and
 * returns its Effect.
 */
package bons.furious.mixin.number_prechecks;

import bons.furious.patch.number_prechecks.TextAnimatorParsePrecheck;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import snownee.textanimator.effect.Effect;

/**
 * textanimator_parse_prechecks: the tag text's Effect.create(String, boolean) hands its split tokens to the array
 * overload; that call goes through TextAnimatorParsePrecheck.create.
 */
@Mixin(value = Effect.class, remap = false)
public abstract class TextAnimatorEffectCreateMixin {
    /**
     * Both method and target are matched by descriptor, so only this overload's call inside the
     * string form is wrapped. require = 0 lets loading continue if the call is not found.
     */
    @WrapOperation(method = "create(Ljava/lang/String;Z)Lsnownee/textanimator/effect/Effect;",
            at = @At(value = "INVOKE", target = "Lsnownee/textanimator/effect/Effect;create([Ljava/lang/String;Z)Lsnownee/textanimator/effect/Effect;"),
            require = 0)
    private static Effect bons$textanimatorCreate(String[] input, boolean client, Operation<Effect> original) {
        return TextAnimatorParsePrecheck.create(input, client, original);
    }
}
