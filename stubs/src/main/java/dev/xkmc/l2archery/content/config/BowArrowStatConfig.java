// Stand-in for L2 Archery's dev.xkmc.l2archery.content.config.BowArrowStatConfig, written from this mod's calls.
package dev.xkmc.l2archery.content.config;

public class BowArrowStatConfig {
    private static volatile BowArrowStatConfig current = new BowArrowStatConfig();

    /** The stat configuration in force (replaced when the data is reloaded). */
    public static BowArrowStatConfig get() {
        return current;
    }
}
