// Stand-in for L2 Library's dev.xkmc.l2library.util.math.MathHelper, written from this mod's calls.
package dev.xkmc.l2library.util.math;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class MathHelper {
    private MathHelper() {
    }

    /** A UUID derived from the string, the same for the same string. */
    public static UUID getUUIDFromString(String string) {
        return UUID.nameUUIDFromBytes(string.getBytes(StandardCharsets.UTF_8));
    }
}
