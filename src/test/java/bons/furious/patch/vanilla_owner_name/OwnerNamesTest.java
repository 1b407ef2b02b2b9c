/*
 * OwnerNames.fromString wraps owner-name UUID parsing. An empty name gives null without calling
 * the wrapped operation; any other name, and every name while enabled is off, goes to
 * UUID.fromString. The parses counter shows which calls reached it.
 */
package bons.furious.patch.vanilla_owner_name;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class OwnerNamesTest {
    private final AtomicInteger parses = new AtomicInteger();
    /**
     * Counts each call that reaches UUID.fromString.
     */
    private final Operation<UUID> fromString = args -> {
        parses.incrementAndGet();
        return UUID.fromString((String) args[0]);
    };

    @Test
    void anEmptyOwnerNameIsNoOwnerWithoutParsing() {
        assertNull(OwnerNames.fromString("", fromString));
        assertEquals(0, parses.get());
    }

    @Test
    void otherNamesAndTheSwitchedOffPatchGoToUuidFromString() {
        UUID id = UUID.randomUUID();
        assertEquals(id, OwnerNames.fromString(id.toString(), fromString));
        // A single space is not treated as empty, so it is parsed and throws.
        assertThrows(IllegalArgumentException.class, () -> OwnerNames.fromString(" ", fromString));
        // enabled is static, so it is restored in finally.
        OwnerNames.enabled = false;
        try {
            assertThrows(IllegalArgumentException.class, () -> OwnerNames.fromString("", fromString));
        } finally {
            OwnerNames.enabled = true;
        }
        // Three parses: the valid id, the space, and the empty name with the patch off.
        assertEquals(3, parses.get());
    }
}
