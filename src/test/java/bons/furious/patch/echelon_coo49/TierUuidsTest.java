package bons.furious.patch.echelon_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class TierUuidsTest {
    @Test
    void aKeyIsDerivedOnceAndMatchesTheLibrary() {
        byte[] key = "generic.armor:head:tier".getBytes(StandardCharsets.UTF_8);
        long hits = TierUuids.hits;
        assertEquals(UUID.nameUUIDFromBytes(key), TierUuids.uuid(key));
        assertEquals(UUID.nameUUIDFromBytes(key), TierUuids.uuid(key.clone()));
        assertEquals(hits + 1, TierUuids.hits);
    }

    @Test
    void keysWithOneHashAreToldApartByContent() {
        byte[] a = {0, 31};
        byte[] b = {1, 0};
        assertEquals(Arrays.hashCode(a), Arrays.hashCode(b));
        assertEquals(UUID.nameUUIDFromBytes(a), TierUuids.uuid(a));
        long hits = TierUuids.hits;
        assertEquals(UUID.nameUUIDFromBytes(b), TierUuids.uuid(b));
        assertEquals(hits, TierUuids.hits);
    }

    @Test
    void switchedOffEveryKeyTakesTheLibraryPath() {
        TierUuids.enabled = false;
        try {
            byte[] key = {7, 7, 7};
            long misses = TierUuids.misses;
            assertEquals(UUID.nameUUIDFromBytes(key), TierUuids.uuid(key));
            assertEquals(misses, TierUuids.misses);
        } finally {
            TierUuids.enabled = true;
        }
    }
}
