/*
 * Memoises name-based UUIDs for byte keys in a fixed 2048-slot direct-mapped table. uuid hashes
 * the key, checks the slot's stored hash and then the entry's full bytes. On a miss it digests the
 * key with a per-thread MD5, builds a version 3 UUID and stores it over whatever held the slot.
 * When disabled, given null, or without MD5, it defers to UUID.nameUUIDFromBytes and stores
 * nothing. Hits and misses are counted in plain static fields.
 */
package bons.furious.patch.echelon_coo49;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TierUuids {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.echelonTierUuidMemo", "true"));

    /**
     * Must stay a power of two, since the slot index masks with SIZE - 1.
     */
    static final int SIZE = 2048;

    private static final Entry[] TABLE = new Entry[SIZE];

    /**
     * Parallel to TABLE: a cheap int comparison made before the Entry is read and its bytes
     * compared.
     */
    private static final int[] HASHES = new int[SIZE];

    /**
     * A MessageDigest keeps state between calls, so each thread gets its own; it is null when MD5
     * is unavailable, which sends uuid to the JDK method.
     */
    private static final ThreadLocal<MessageDigest> MD5 =
            ThreadLocal.withInitial(() -> {

                try { return MessageDigest.getInstance("MD5"); }
                catch (NoSuchAlgorithmException e) { return null; }
            });

    public static long hits;

    public static long misses;

    private static volatile boolean announced;

    private static final class Entry {

        final byte[] key;

        final int hash;

        final UUID uuid;

        Entry(final byte[] key, final int hash, final UUID uuid) {

            this.key = key;
            this.hash = hash;
            this.uuid = uuid;
        }
    }

    private TierUuids() { }

    public static UUID uuid(final byte[] bytes) {

        if (!enabled || bytes == null) {
            return UUID.nameUUIDFromBytes(bytes);
        }

        final int h = Arrays.hashCode(bytes);
        // Mixes the high 16 bits into the low bits before masking; for example h 0x00010005
        // becomes 0x00010004, giving slot 4.
        final int i = (h ^ (h >>> 16)) & (SIZE - 1);

        if (HASHES[i] == h) {

            final Entry e = TABLE[i];
            if (e != null && e.hash == h && Arrays.equals(e.key, bytes)) {
                hits++;
                return e.uuid;
            }
        }

        final MessageDigest md5 = MD5.get();
        if (md5 == null) {
            return UUID.nameUUIDFromBytes(bytes);
        }

        final byte[] digest = md5.digest(bytes);

        // Same version 3 and variant bits as UUID.nameUUIDFromBytes.
        digest[6] &= 0x0F;
        digest[6] |= 0x30;
        digest[8] &= 0x3F;
        digest[8] |= 0x80;

        // Big-endian: digest bytes 0 to 7 form the high long and bytes 8 to 15 the low long.
        final long msb = ((long) (digest[0] & 0xFF) << 56)
                | ((long) (digest[1] & 0xFF) << 48)
                | ((long) (digest[2] & 0xFF) << 40)
                | ((long) (digest[3] & 0xFF) << 32)
                | ((long) (digest[4] & 0xFF) << 24)
                | ((long) (digest[5] & 0xFF) << 16)
                | ((long) (digest[6] & 0xFF) << 8)
                | ((long) (digest[7] & 0xFF));

        final long lsb = ((long) (digest[8] & 0xFF) << 56)
                | ((long) (digest[9] & 0xFF) << 48)
                | ((long) (digest[10] & 0xFF) << 40)
                | ((long) (digest[11] & 0xFF) << 32)
                | ((long) (digest[12] & 0xFF) << 24)
                | ((long) (digest[13] & 0xFF) << 16)
                | ((long) (digest[14] & 0xFF) << 8)
                | ((long) (digest[15] & 0xFF));

        final UUID uuid = new UUID(msb, lsb);

        // A key landing in an occupied slot replaces the earlier entry, so each slot remembers
        // only its latest key.
        TABLE[i] = new Entry(bytes, h, uuid);

        HASHES[i] = h;
        misses++;

        if (!announced) {

            announced = true;

            LOGGER.info("Bons and Furious: echelon_tier_uuid_memo applies"
                    + " (Echelon's tier modifier UUIDs are derived once per attribute, slot and salt)");
        }

        return uuid;
    }
}
