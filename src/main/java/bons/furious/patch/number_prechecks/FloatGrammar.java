package bons.furious.patch.number_prechecks;

/**
 * Conservative test of the JDK floating-point grammar: true only when parsing must fail. Input
 * like "1..2" passes here and still fails to parse.
 */
public final class FloatGrammar {
    private static final long LOW;
    private static final long HIGH;

    static {
        // ASCII bitset, split in two longs: chars below 64 go in LOW, 64 to 127 in HIGH. For
        // example, '0' (48) is bit 48 of LOW and 'a' (97) is bit 33 of HIGH.
        long lo = 0L;
        long hi = 0L;
        for (final char c : "0123456789.+-abcdefABCDEFxXpPNIinty".toCharArray()) {
            if (c < 64) {
                lo |= 1L << c;
            } else {
                hi |= 1L << (c - 64);
            }
        }
        LOW = lo;
        HIGH = hi;
    }

    private FloatGrammar() {
    }

    /**
     * @return true when {@link Double#parseDouble} / {@link Float#parseFloat} must throw on the input.
     * false means the value may parse.
     */
    public static boolean mustThrow(final String s) {
        return mustThrow(s, 0, s.length());
    }

    /**
     * Checks s from index from inclusive to index to exclusive; s must be non-null.
     */
    public static boolean mustThrow(final String s, final int from, final int to) {
        int end = to;
        int begin = from;

        // Trim like String.trim: every character up to and including ' '.
        while (begin < end && s.charAt(begin) <= ' ') {
            begin++;
        }
        while (end > begin && s.charAt(end - 1) <= ' ') {
            end--;
        }
        if (begin == end) {
            return true;
        }

        int i = begin;
        char first = s.charAt(i);
        if (first == '+' || first == '-') {
            if (++i == end) {
                return true; // lone sign
            }
            first = s.charAt(i);
        }
        // Only a digit, a dot, "NaN" or "Infinity" can start a number after the sign.
        if (!(first >= '0' && first <= '9') && first != '.' && first != 'N' && first != 'I') {
            return true;
        }
        // Every character must be one that can appear in a number.
        for (int j = begin; j < end; j++) {
            final char c = s.charAt(j);
            // Characters at 128 or above always fail, since the tables cover ASCII only.
            final boolean ok = c < 64 ? (LOW >>> c & 1) != 0 : c < 128 && (HIGH >>> (c - 64) & 1) != 0;
            if (!ok) {
                return true;
            }
        }
        return false;
    }
}
