/*
 * Holds two switches for Entity Model Features render changes, their one-time log messages, and
 * the ABSENT default for getOrDefault lookups. Each announce method checks and sets its own flag,
 * so each message is logged only by a call that finds its flag unset.
 */
package bons.furious.patch.emf_render;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * EMF render trims read by the emf_render mixins: {@code emf_anger_map_prune} removes an entity's
 * anger-map entry where EMF would store one, {@code emf_variable_defaults} answers an entity
 * variable with one map lookup.
 *
 * <p>Switches: {@code bons_and_furious.emfAngerMapPrune} and {@code bons_and_furious.emfVariableDefaults}
 * (default {@code true}).
 */
public final class EmfRender {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Read from a system property at class load and volatile afterwards. Anything but false, with
     * case ignored, leaves it on.
     */
    public static volatile boolean angerMapPrune = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.emfAngerMapPrune", "true"));

    public static volatile boolean variableDefaults = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.emfVariableDefaults", "true"));

    /** The default handed to getOrDefault, telling a missing variable from one mapped to null. */
    public static final Object ABSENT = new Object();

    private static volatile boolean angerAnnounced;
    private static volatile boolean variablesAnnounced;

    private EmfRender() {
    }

    public static void announceAnger() {
        if (angerAnnounced) return;
        angerAnnounced = true;
        LOGGER.info("Bons and Furious: emf_anger_map_prune applies (EMF removes an entity's anger entry instead of storing it)");
    }

    public static void announceVariables() {
        if (variablesAnnounced) return;
        variablesAnnounced = true;
        LOGGER.info("Bons and Furious: emf_variable_defaults applies (EMF entity variables are answered with one lookup)");
    }
}
