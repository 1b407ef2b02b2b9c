// Stand-in for Tons Of Enchants' com.deltajay.tonsofenchants.util.PU, written from this mod's calls.
package com.deltajay.tonsofenchants.util;

public class PU {
    /** A pair of values. */
    public static class OptionalPair<A, B> {
        private final A first;
        private final B second;

        public OptionalPair(A first, B second) {
            this.first = first;
            this.second = second;
        }
    }
}
