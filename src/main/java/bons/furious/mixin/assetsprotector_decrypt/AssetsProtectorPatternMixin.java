/*
 * Wraps every Pattern.compile(String) call inside AESUtil's methods and hands
 * Undecryptable.pattern the regex and the original compile.
 */
package bons.furious.mixin.assetsprotector_decrypt;

import bons.furious.patch.assetsprotector_decrypt.Undecryptable;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.regex.Pattern;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Hands AESUtil's {@code Pattern.compile} calls to {@link Undecryptable#pattern}, which keeps the Base64 tail pattern. */
@Mixin(targets = "com.min01.aes.AESUtil", remap = false)
public abstract class AssetsProtectorPatternMixin {

    /**
     * method = "*" matches every method of the target class.
     */
    @WrapOperation(method = "*", at = @At(value = "INVOKE",
            target = "Ljava/util/regex/Pattern;compile(Ljava/lang/String;)Ljava/util/regex/Pattern;"))
    private static Pattern bons$apPattern(String regex, Operation<Pattern> compilation) {
        // Whatever Undecryptable returns becomes the pattern at that call site.
        return Undecryptable.pattern(regex, compilation);
    }
}
