package bons.furious.patch.oculus;

import java.util.Locale;

import net.irisshaders.iris.pipeline.WorldRenderingPhase;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the capitalised label of every rendering phase once and keeps it,
 * so callers read the same string instead of building a new one each time.
 */
public final class PhaseLabels {
    /** the capitalised label per phase, indexed by the phase's ordinal */
    private static volatile String[] labels;

    private PhaseLabels() {}

    /**
     * @return the same string that capitalizing the phase's lower-cased name
     * with underscores turned to spaces produces.
     */
    public static String of(WorldRenderingPhase phase) {
        // Local copy so the null check and the lookup use the same array.
        String[] labels = PhaseLabels.labels;
        // Racing threads may each build the table. Every build has the same contents.
        if (labels == null) {
            final WorldRenderingPhase[] phases = WorldRenderingPhase.values();
            labels = new String[phases.length];
            for (WorldRenderingPhase p : phases) {
                // Locale.ROOT keeps lower-casing independent of the default locale. For example,
                // SOME_PHASE becomes "Some phase".
                labels[p.ordinal()] = StringUtils.capitalize(p.name().toLowerCase(Locale.ROOT).replace("_", " "));
            }

            // Published only after it is filled, so readers never see empty slots.
            PhaseLabels.labels = labels;
        }

        return labels[phase.ordinal()];
    }
}
