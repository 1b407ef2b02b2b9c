// Stand-in for Brutality's net.goo.brutality.util.SealUtils, written from this mod's calls.
package net.goo.brutality.util;

public class SealUtils {
    public enum SEAL_TYPE {
        NONE
    }
}
