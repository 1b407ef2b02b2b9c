/*
 * Tests that MasterKey.get keeps the first non-null key the wrapped derivation returns and hands
 * back that same instance on later calls, without deriving again.
 */
package bons.furious.patch.oceanicrealms_key;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class MasterKeyTest {
    @Test
    void theFirstKeyDerivedIsKeptAndAFailedDerivationIsNot() {
        AtomicInteger derived = new AtomicInteger();
        SecretKey key = new SecretKeySpec(new byte[16], "AES");
        Operation<SecretKey> none = args -> {
            derived.incrementAndGet();
            return null;
        };
        Operation<SecretKey> derive = args -> {
            derived.incrementAndGet();
            return new SecretKeySpec(key.getEncoded(), "AES");
        };

        // A null from the derivation is passed through but not kept, so the next call derives
        // again. After the first success neither derivation is called, so there are exactly two
        // derivations.
        assertNull(MasterKey.get(none));
        SecretKey kept = MasterKey.get(derive);
        assertEquals(key, kept);
        assertSame(kept, MasterKey.get(derive));
        assertSame(kept, MasterKey.get(none));
        assertEquals(2, derived.get());
    }
}
