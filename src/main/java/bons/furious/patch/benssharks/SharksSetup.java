/*
 * Supplies the fixed facts the sharks group reports: an empty key list and a one-line summary of
 * its three changes. Both are constants read by the status report, and KEYS is immutable.
 */
package bons.furious.patch.benssharks;

import java.util.List;

/** What the sharks group sets up, as {@link QA#status} reports it. */
final class SharksSetup {
    /**
     * Guard keys of the group's rules, in report order. Its three behaviour mixins (goal merge, idle server tick,
     * spetum-only item animation) read no key, so there is none to report.
     */
    static final List<String> KEYS = List.of();

    /** One line on what the group changes. */
    static final String summary = "adjacent nearest-attackable target goals merged into one shared scan;"
            + " the mod's server tick skipped while its work queue is empty;"
            + " item animations only at tick start with a spetum held";

    private SharksSetup() {
    }
}
