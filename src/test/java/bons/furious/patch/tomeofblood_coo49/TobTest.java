package bons.furious.patch.tomeofblood_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TobTest {
    final AtomicInteger derived = new AtomicInteger();
    final Operation<UUID> stock = args -> {
        derived.incrementAndGet();
        return UUID.nameUUIDFromBytes((byte[]) args[0]);
    };

    @Test
    void anUpgradeIdIsDerivedOncePerKey() {
        byte[] key = {1, 2, 9};
        long hits = TobUuids.hits;
        assertEquals(UUID.nameUUIDFromBytes(new byte[] {1, 2, 9}), TobUuids.uuid(key, stock));
        key[0] = 5;
        assertEquals(UUID.nameUUIDFromBytes(new byte[] {1, 2, 9}), TobUuids.uuid(new byte[] {1, 2, 9}, stock));
        assertEquals(1, derived.get());
        assertEquals(hits + 1, TobUuids.hits);
    }

    @Test
    void offOrWithoutKeyEveryCallDerives() {
        TobUuids.uuid(null, args -> null);
        TobUuids.enabled = false;
        try {
            TobUuids.uuid(new byte[] {4, 4}, stock);
            TobUuids.uuid(new byte[] {4, 4}, stock);
        } finally {
            TobUuids.enabled = true;
        }
        assertEquals(2, derived.get());
    }

    @Test
    void theMimicFindsNoPartOutOfRangeAndThrowsAsStockWhenOff() {
        List<Integer> parts = List.of(1, 2, 3);
        assertNull(TobMimic.part(parts, 3));
        assertNull(TobMimic.part(parts, -1));
        assertEquals(2, TobMimic.part(parts, 1));
        TobMimic.enabled = false;
        try {
            assertThrows(IndexOutOfBoundsException.class, () -> TobMimic.part(parts, 3));
        } finally {
            TobMimic.enabled = true;
        }
    }

    @Test
    void onlyTheExactStartLineIsDropped() {
        assertFalse(TobStartLog.keep("HELLO from server starting"));
        assertTrue(TobStartLog.keep("HELLO from server starting!"));
        assertTrue(TobStartLog.keep(null));
    }
}
