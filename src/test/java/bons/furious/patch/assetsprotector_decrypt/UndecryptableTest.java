/*
 * Tests Undecryptable.cannotDecrypt, which reads the 44 Base64 characters just before a 16-byte
 * tail. It flags the input when that part decodes to a length that is not a multiple of 16, the
 * cipher block size. Null, short or non-Base64 input returns false, leaving it to the shipped
 * code. Undecryptable.pattern memoises only the compile of TAIL_PATTERN and sends every other
 * pattern to the wrapped compile on each call.
 */
package bons.furious.patch.assetsprotector_decrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class UndecryptableTest {
    /** 44 Base64 characters and a 16-byte tail. */
    static byte[] input(String base64) {
        return (base64 + "0123456789abcdef").getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void inputWhoseBase64PartDecodesToNoBlockMultipleIsRefused() {
        // 44 unpadded characters decode to 44 / 4 * 3 = 33 bytes; one '=' leaves 32, a block
        // multiple; two leave 31.
        assertTrue(Undecryptable.cannotDecrypt(input("A".repeat(44))), "33 bytes");
        assertFalse(Undecryptable.cannotDecrypt(input("A".repeat(43) + "=")), "32 bytes");
        assertTrue(Undecryptable.cannotDecrypt(input("A".repeat(42) + "==")), "31 bytes");
        // The leading x is ignored: the 44 characters right before the tail are all A and decode
        // to 33 bytes.
        assertTrue(Undecryptable.cannotDecrypt(input("x" + "A".repeat(44))), "only the 44 before the tail count");
    }

    @Test
    void shortOrNonBase64InputIsLeftToTheShippedCode() {
        assertFalse(Undecryptable.cannotDecrypt(null));
        assertFalse(Undecryptable.cannotDecrypt(input("A".repeat(43))));
        assertFalse(Undecryptable.cannotDecrypt(input("!".repeat(44))));
        assertEquals("Input length must be multiple of 16 when decrypting with padded cipher",
                Undecryptable.blockSize().getMessage());
    }

    @Test
    void onlyTheTailPatternIsCompiledOnce() {
        AtomicInteger compiled = new AtomicInteger();
        Operation<Pattern> compile = args -> {
            compiled.incrementAndGet();
            return Pattern.compile((String) args[0]);
        };
        Pattern first = Undecryptable.pattern(Undecryptable.TAIL_PATTERN, compile);
        int once = compiled.get();
        assertSame(first, Undecryptable.pattern(Undecryptable.TAIL_PATTERN, compile));
        // Other patterns compile anew on every call, so these two calls add two, while the second
        // TAIL_PATTERN call added nothing.
        assertNotSame(Undecryptable.pattern("a+", compile), Undecryptable.pattern("a+", compile));
        assertEquals(once + 2, compiled.get());
    }
}
