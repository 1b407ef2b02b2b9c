package bons.furious.patch.vanilla_report_reuse;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.SystemReport;

import org.slf4j.Logger;

public final class HardwareLines {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.systemReportHardwareReuse", "true"));

    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.systemReportHardwareReuse.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** The hardware groups whose lines are kept and reused in later reports. */
    private static final List<String> STATIC = List.of("processor", "graphics", "physical memory");

    /** group -> the lines its first successful run appended. In shadow mode
     *  later runs are still made and compared against it; a disagreement is
     *  counted and logged. */
    private static final Map<String, List<String[]>> KEPT = new ConcurrentHashMap<>();

    private static volatile boolean announced;

    private HardwareLines() {}

    /** Only the groups in {@link #STATIC} are reused; every other group runs
     *  as usual. */
    public static void group(
            final SystemReport report,
            final Map<String, String> extraDetails,
            final String group,
            final Runnable body,
            final Operation<Void> original) {
        // Groups that are not reused run with their own body, untouched.
        if (!enabled || !STATIC.contains(group)) {
            original.call(report, group, body);
            return;
        }
        final List<String[]> kept = KEPT.get(group);
        // In shadow mode kept lines are never replayed, so every run falls through to the
        // comparison. Replay appends the lines in their kept order.
        if (kept != null && !SHADOW) {
            for (final String[] line : kept) {
                report.m_143519_(line[0], line[1]);
            }
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: vanilla_system_report_hardware_reuse applies (system reports reuse the processor, graphics and memory module lines)");
            }
            return;
        }

        // Snapshot the map, run the group, and take what it appended. Lines are
        // only kept when the group's body actually ran, and a group with an ERR
        // line is never kept.
        final List<Map.Entry<String, String>> before = new ArrayList<>(extraDetails.size());
        // Values go through String.valueOf so a null value is snapshotted and compared as "null"
        // rather than failing in added.
        for (final var entry : extraDetails.entrySet()) {
            before.add(Map.entry(entry.getKey(), String.valueOf(entry.getValue())));
        }
        // This is a one-element array because the lambda cannot assign a local. It stays false
        // when the wrapped body does not run or does not return normally.
        final boolean[] ran = {false};
        original.call(report, group, (Runnable) () -> {
            body.run();
            ran[0] = true;
        });
        final List<String[]> delta = added(extraDetails, before);
        // A null delta means the map changed by more than appending. In that case this run is
        // neither kept nor compared.
        if (delta == null || !ran[0]) {
            return;
        }

        if (kept == null) {
            for (final String[] line : delta) {
                // Any "ERR" value leaves the group unkept, so the next report runs it again.
                if ("ERR".equals(line[1])) {
                    return;
                }
            }
            // When two first runs race, putIfAbsent keeps whichever lands first. The list is
            // unmodifiable, but its arrays are the ones built in added.
            KEPT.putIfAbsent(group, List.copyOf(delta));
            return;
        }

        SHADOW_CHECKS.incrementAndGet();
        // The comparison is order-sensitive on both key and value, so a reordering alone counts as
        // a mismatch.
        boolean stable = kept.size() == delta.size();
        for (int i = 0; stable && i < kept.size(); i++) {
            stable = kept.get(i)[0].equals(delta.get(i)[0]) && kept.get(i)[1].equals(delta.get(i)[1]);
        }
        if (!stable) {
            final long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting past that.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: vanilla_system_report_hardware_reuse shadow mismatch #{} in group {}",
                        n, group);
            }
        }
    }

    /** Exactly what was appended beyond the map's prior content - or null if
     *  the map no longer starts with that content. */
    private static List<String[]> added(
            final Map<String, String> map, final List<Map.Entry<String, String>> before) {
        // The check is positional: it relies on the map iterating in a stable insertion order. A
        // map that shrank cannot still start with its prior content.
        if (map.size() < before.size()) {
            return null;
        }
        final List<String[]> delta = new ArrayList<>();
        int i = 0;
        for (final var entry : map.entrySet()) {
            if (i < before.size()) {
                final var old = before.get(i);
                if (!old.getKey().equals(entry.getKey())
                        || !old.getValue().equals(String.valueOf(entry.getValue()))) {
                    return null;
                }
            } else {
                delta.add(new String[]{entry.getKey(), entry.getValue()});
            }
            i++;
        }
        return delta;
    }

    /** Forgets every kept group. */
    public static void reset() {
        // After this, the next report runs every static group again and keeps fresh lines.
        KEPT.clear();
    }

    /** Number of groups currently kept. */
    public static int keptGroups() {
        return KEPT.size();
    }
}
