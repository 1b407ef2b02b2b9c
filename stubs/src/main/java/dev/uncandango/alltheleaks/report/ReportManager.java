// Stand-in for All The Leaks's dev.uncandango.alltheleaks.report.ReportManager, written from this mod's calls.
package dev.uncandango.alltheleaks.report;

import java.util.HashMap;
import java.util.Map;

public class ReportManager {
    /** The report tasks. */
    static final Map<String, Object> tasks = new HashMap<>();
    private static int currentTick;

    /** The tick the reports count in. */
    public static int getCurrentTick() {
        return currentTick;
    }
}
