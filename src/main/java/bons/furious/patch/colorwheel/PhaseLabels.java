/*
 * Caches one debug label per Colorwheel rendering phase in a concurrent map, building it from the
 * phase's toString on first request.
 */
package bons.furious.patch.colorwheel;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dev.djefrey.colorwheel.engine.ClrwlRenderingPhase;

/**
 * The debug group labels of Colorwheel's rendering phases ({@code PhaseLabelMixin}): each phase's label is built
 * once, its name lower-cased with underscores turned to spaces and the first letter capitalised, and kept.
 */
public final class PhaseLabels {
    private static final Map<ClrwlRenderingPhase, String> LABELS = new ConcurrentHashMap<>();

    private PhaseLabels() {
    }

    /**
     * The kept label of the phase. A forced change to a phase gets the same label as any other change to it; the
     * caller pushes its group either way.
     */
    public static String label(ClrwlRenderingPhase phase, boolean forceChange) {
        // computeIfAbsent builds a missing label once and returns the stored one on every later
        // call.
        return LABELS.computeIfAbsent(phase, PhaseLabels::build);
    }

    private static String build(ClrwlRenderingPhase phase) {
        String name = phase.toString().toLowerCase(Locale.ROOT).replace('_', ' ');
        // Example: MAIN_PASS becomes main pass, then Main pass. An empty name is returned as it
        // is, which keeps charAt(0) off an empty string.
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
