/*
 * Holds only a volatile kill switch for the empty-listener skip, read from a system property once
 * at class load.
 */
package bons.furious.patch.pehkui;

/** The switch of Pehkui's scale tick: with it on, empty pre and post tick listener collections are skipped. */
public final class PehkuiScaleTick {
    /** On unless the system property is set to {@code false}. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.pehkuiScaleTick", "true"));

    private PehkuiScaleTick() {
    }
}
