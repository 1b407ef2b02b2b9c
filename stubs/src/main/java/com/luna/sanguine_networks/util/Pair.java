// Stand-in for Sanguine Networks' com.luna.sanguine_networks.util.Pair, written from this mod's calls.
package com.luna.sanguine_networks.util;

public class Pair<A, B> {
    public A first;
    public B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
