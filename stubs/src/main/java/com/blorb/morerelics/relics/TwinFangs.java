// Stand-in for More Relics' com.blorb.morerelics.relics.TwinFangs, written from this mod's calls.
package com.blorb.morerelics.relics;

public class TwinFangs {
    /** Whether a dual strike is under way. */
    public static boolean inDualStrike;
}
