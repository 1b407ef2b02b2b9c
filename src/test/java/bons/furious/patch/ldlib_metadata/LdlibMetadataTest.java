/*
 * Tests a wrapper around `Optional.get` for sprite metadata: an empty Optional gives
 * `LDLMetadataSection.MISSING`, and a present one returns its own section. When switched off, the
 * original `get` runs and an empty Optional throws.
 */
package bons.furious.patch.ldlib_metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.lowdragmc.lowdraglib.client.model.custommodel.LDLMetadataSection;

import java.util.NoSuchElementException;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class LdlibMetadataTest {
    /**
     * Stands in for the original call, so an empty Optional throws NoSuchElementException.
     */
    final Operation<Object> get = args -> ((Optional<?>) args[0]).get();

    @Test
    void aSpriteWithoutMetadataGetsTheMissingSection() {
        assertSame(LDLMetadataSection.MISSING, LdlibMetadata.section(Optional.empty(), get));
        LDLMetadataSection own = new LDLMetadataSection();
        assertSame(own, LdlibMetadata.section(Optional.of(own), get));
    }

    @Test
    void switchedOffTheEmptyOptionalThrowsAsShipped() {
        LdlibMetadata.enabled = false;
        try {
            assertThrows(NoSuchElementException.class, () -> LdlibMetadata.section(Optional.empty(), get));
        } finally {
            LdlibMetadata.enabled = true;
        }
        // `SHADOW_CHECKS` is still 0 after these calls.
        assertEquals(0, LdlibMetadata.SHADOW_CHECKS.get());
    }
}
