/*
 * HardwareLines.group wraps the system report's per-group detail run. For the processor group, the
 * lines a successful run adds are kept, and later reports get them replayed without running the
 * body. Other groups, runs that produce "ERR", and failed runs are not replayed, so their bodies
 * run every time. The kept state is static, so reset clears it after each test.
 */
package bons.furious.patch.vanilla_report_reuse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.SystemReport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HardwareLinesTest {
    private final AtomicInteger bodies = new AtomicInteger();
    /** The wrapped group run: runs the body and swallows its failure. */
    private final Operation<Void> ignoreErrors = args -> {
        try {
            ((Runnable) args[2]).run();
        } catch (RuntimeException failed) {
            // the report goes on without the group
        }
        return null;
    };

    @AfterEach
    void forget() {
        HardwareLines.reset();
    }

    /** A report and its detail map, as the mixin hands them on. */
    private void group(String group, Map<String, String> details, String value) {
        // The override writes each detail into the given map, so the test can see exactly which
        // lines a report received.
        SystemReport report = new SystemReport() {
            @Override
            public void m_143519_(String identifier, String detail) {
                details.put(identifier, detail);
            }
        };
        HardwareLines.group(report, details, group, () -> {
            bodies.incrementAndGet();
            // A null value makes the body fail, as a group with no hardware would.
            if (value == null) throw new IllegalStateException("no hardware");
            report.m_143519_(group + " line", value);
        }, ignoreErrors);
    }

    @Test
    void laterReportsReplayTheProcessorLinesWithoutRunningTheGroup() {
        // The first report already has a Java Version entry, but only the group's own line is
        // replayed: the second map gets "processor line" → "Ryzen" and never sees "other", because
        // its body does not run.
        group("processor", new LinkedHashMap<>(Map.of("Java Version", "17")), "Ryzen");
        Map<String, String> second = new LinkedHashMap<>();
        group("processor", second, "other");
        assertEquals(1, bodies.get());
        assertEquals(Map.of("processor line", "Ryzen"), second);
    }

    @Test
    void otherGroupsErrLinesAndFailedRunsAreNotKept() {
        group("storage", new LinkedHashMap<>(), "disk");
        group("storage", new LinkedHashMap<>(), "disk");
        // An "ERR" line is not replayed, so the next graphics run executes its body.
        group("graphics", new LinkedHashMap<>(), "ERR");
        group("graphics", new LinkedHashMap<>(), "GPU");
        // A failed body is not replayed either.
        group("physical memory", new LinkedHashMap<>(), null);
        group("physical memory", new LinkedHashMap<>(), "16 GB");
        // None of the six runs was replayed, so every body ran; keptGroups then reads 2.
        assertEquals(6, bodies.get());
        assertEquals(2, HardwareLines.keptGroups());
    }
}
