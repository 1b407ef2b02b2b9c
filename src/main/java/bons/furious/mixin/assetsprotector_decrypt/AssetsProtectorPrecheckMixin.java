package bons.furious.mixin.assetsprotector_decrypt;

import bons.furious.patch.assetsprotector_decrypt.Undecryptable;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.io.ByteArrayInputStream;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Prechecks input to AssetsProtector's {@code AESUtil.decrypt}. Input that
 * {@link Undecryptable#cannotDecrypt} rejects is failed early with
 * {@link Undecryptable#blockSize} when active, or run through the original decrypt and
 * reported to {@link Undecryptable#verified} when verifying. Everything else goes to
 * the original decrypt.
 */
@Mixin(targets = "com.min01.aes.AESUtil", remap = false)
public abstract class AssetsProtectorPrecheckMixin {

    @WrapMethod(method = "decrypt")
    private static ByteArrayInputStream bons$apPrecheck(byte[] encrypted, Operation<ByteArrayInputStream> original)
            throws Exception {
        boolean block = Undecryptable.cannotDecrypt(encrypted);
        // Counted before any branch, so every decrypt call is tallied whether or not it is
        // blocked.
        Undecryptable.count(block);
        if (block && Undecryptable.ACTIVE) {
            throw Undecryptable.blockSize();
        }
        // When ACTIVE and VERIFY are both set, ACTIVE wins, and the original decrypt never runs
        // for blocked input.
        if (block && Undecryptable.VERIFY) {
            long startNanos = System.nanoTime();
            try {
                ByteArrayInputStream result = original.call(encrypted);
                Undecryptable.verified(null, System.nanoTime() - startNanos);
                return result;
            } catch (Throwable t) {
                // The elapsed time is reported on failure as well, and then the same throwable is
                // rethrown unchanged.
                Undecryptable.verified(t, System.nanoTime() - startNanos);
                throw t;
            }
        }
        return original.call(encrypted);
    }
}
